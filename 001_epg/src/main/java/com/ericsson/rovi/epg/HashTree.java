package com.ericsson.rovi.epg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * class HashTree 
 * This class is primarily used to map XML XPath values to Object model fields, for use
 * when parsing XML files into the model based on XPath values.
 *
 */
public class HashTree extends HashMap {

	/** Object serial UID*/
	private static final long serialVersionUID = 1L;
	/** static weak object pool*/
	private static final WeakObjectPool pool = WeakObjectPool.getInstance();

	/**
	 * HashTree()
	 * constructor
	 */
	public HashTree() {
		super();
	}

	/**
	 * HashTree(int)
	 * constructor with initial capacity.
	 * 
	 * @param i initial capacity.
	 */
	public HashTree(int i) {
		super( i );
	}

	/**
	 * String pool(String s)
	 * replaces a string w/ a unique object.
	 * @param s String to pool
	 * @return s/WeakReference
	 */
	public String pool(String s) {
		// Returns the pooled instance equal to s, so repeated keys and values share one String
		// object.
		return (String) pool.replace( s );
	}

	/**
	 * Object get(List<String>)
	 * returns a string previously stored in the tree based on the mapped path.
	 * 
	 * @param path keys
	 * @return stored object
	 */
	public Object get(List<String> path) {
		// Walks one level per key. A null or empty path returns the tree itself. For example, if a
		// maps to the set {b,c}, path [a,b] yields "b" and [a,x] yields null.
		Object ret = this;
		if (path != null)
			for (String key : path) {
				if (ret instanceof HashTree)
					ret = ((HashTree) ret).get( key );
				else if (ret instanceof HashSet)
					ret = ((HashSet) ret).contains( key ) ? key : null;
				else if (ret instanceof String)
					ret = ((String) ret).equals( key ) ? key : null;
				else
					return null;
			}
		return ret;
	}

	/**
	 * Returns as a table the values for a set.
	 * @param set Values set
	 * @return table (as an ArrayList of ArrayList of Strings)
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ArrayList<String>> table(HashSet<String> set) {
		// A null set gives null, not an empty table. Each value becomes a one-column row, in set
		// order.
		ArrayList<ArrayList<String>> table = null;
		if (set != null) {
			table = new ArrayList<ArrayList<String>>();
			for (String value : set) {
				ArrayList<String> row = new ArrayList<String>();
				row.add( value );
				table.add( row );
			}
		}
		return table;
	}

	/**
	 * put(String, String)
	 * Overloads put to add pooling of keys and values.
	 */
    @SuppressWarnings("unchecked")
	public Object put(String k, String v) {
    	return super.put(pool(k), pool(v));
    }

	/**
	 * put(List<String> path)
	 * stores the path and value in the tree
	 * 
	 * @param path List values
	 */
    @SuppressWarnings("unchecked")
	public void put(List<String> path) {
		// The last element is the value, the one before it the key, and any earlier ones name
		// subtrees. A path already stored is skipped, and a path of fewer than two elements stores
		// nothing.
		if (path != null && get( path ) == null) {
			int size = path.size();
			if (size > 1) {
				HashTree hashTree = this;
				String key = path.get( path.size() - 2 );
				String value = path.get( path.size() - 1 );
				if (size > 2) {
					for (String p : path.subList( 0, size - 2 )) {
						// A non-tree value at an intermediate name is replaced by a new subtree,
						// and what was there is lost.
						if (!(hashTree.get( p ) instanceof HashTree)) {
							hashTree.put( pool( p ), new HashTree() );
						}
						hashTree = (HashTree) hashTree.get( p );
					}
				}
				Object v = hashTree.get( key );
				// A key holds a String while it has one value; a second distinct value turns it
				// into a HashSet. For example, [a,k,v1] then [a,k,v2] leaves a -> {k -> {v1,v2}}.
				if (!value.equals( v )) {
					if (v == null) {
						hashTree.put( pool(key), pool(value) );
					} else if (v instanceof HashSet) {
						((HashSet<String>)v).add( pool( value ) );
					} else {
						HashSet<String> list = new HashSet<String>();
						list.add( pool((String) v));
						list.add( pool(value) );
						hashTree.put( pool(key), list );
					}
				}
			}
		}
	}
}
