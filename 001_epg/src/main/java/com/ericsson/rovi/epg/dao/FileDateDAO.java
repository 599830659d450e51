/*
 * Looks up FileDate records by exact name in a NeoDatis object database that the caller supplies,
 * through one shared instance.
 */
package com.ericsson.rovi.epg.dao;

import com.ericsson.rovi.epg.data.FileDate;

import org.neodatis.odb.ODB;
import org.neodatis.odb.Objects;
import org.neodatis.odb.core.query.IQuery;
import org.neodatis.odb.core.query.criteria.Where;
import org.neodatis.odb.impl.core.query.criteria.CriteriaQuery;

public class FileDateDAO {

	public static final FileDateDAO fileDateDAO = new FileDateDAO();

	
	public FileDate getFileDate(String name, ODB odb) {
		IQuery query = new CriteriaQuery(FileDate.class, Where.equal("name", name));
		Objects<FileDate> fileDates = odb.getObjects(query, true);
		// Returns the first match when several records share a name, and null when none does.
		return fileDates.hasNext() ? fileDates.getFirst() : null;
	}
	
}
