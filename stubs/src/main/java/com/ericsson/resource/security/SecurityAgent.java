/*
 * Stand-in for the maker's credential library. It decodes nothing: it hands back the value's
 * bytes unchanged, so a plain user name and password set in the config file reach the FTP server
 * as written.
 */
package com.ericsson.resource.security;

public final class SecurityAgent {

	private SecurityAgent() {
	}

	public static byte[] decode(String value) {
		return value.getBytes();
	}
}
