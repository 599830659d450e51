/*
 * Stand-in for the EPG manager host's utility library.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

public class DBReplicationConfig {

	public enum ReplicateDirection {
		STG_TO_STG
	}
}
