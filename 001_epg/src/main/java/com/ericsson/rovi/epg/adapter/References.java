/*
 * Keeps one shared References hash tree, created lazily on the first getInstance call and returned
 * by every later call.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.HashTree;

/**
 * Singleton hash tree holding shared references
 *
 *
 */
public class References extends HashTree {

	private static final long serialVersionUID = 1L;	
	private static References ref = null;
	
	
	private References() {		
	}

	public static References getInstance(){
		if (ref==null){
			ref = new References();
		}
		return ref;
	}
	
}
