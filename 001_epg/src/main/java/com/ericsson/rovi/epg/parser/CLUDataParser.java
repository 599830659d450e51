/*
 * Reads a channel-lineup XML feed and turns its MSO, Headend, ChannelLineup, Zipcode and Source
 * elements into HEADEND, LINEUP and STATION row sets on a caller's XMLStreamWriter. ref() runs
 * first: it stores attribute paths of the elements that pass their dependencies into the shared
 * References tree. The adapt methods then keep only elements whose paths lead to a stored value,
 * and zip() and mso() read zip codes and MSO names back from that tree. Every pass closes the
 * reader when it ends, so rewind() must reopen the file before the next pass. Filtering can be
 * limited to a list of headend IDs.
 */
package com.ericsson.rovi.epg.parser;

import com.ericsson.rovi.epg.HashTree;
import com.ericsson.rovi.epg.LogManager;
import com.ericsson.rovi.epg.RoviConstants;
import com.ericsson.rovi.epg.RoviLogger;
import com.ericsson.rovi.epg.Util;
import com.ericsson.rovi.epg.adapter.FileManager;
import com.ericsson.rovi.epg.adapter.References;
import com.ericsson.rovi.epg.data.Statistics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CLUDataParser extends Parser {

	/**
	 * Lineups and stations log progress every this many elements; headends use 1000 and ref() uses
	 * BATCH_SIZE.
	 */
	public static final int LOG_CHUNK = 100000;
	
	/**
	 * Platform line separator, written before each row and closing tag so the output has one row
	 * per line.
	 */
	public static final String NEWLINE = String.format("%n");

	public static final String SOURCE = "Source";
	public static final String MSO = "MSO";
	public static final String HEADEND = "Headend"; // Headend
	public static final String CHANNEL_LINEUP = "ChannelLineup"; // Channel
																	// Lineup
	public static final String ZIPCODE = "Zipcode";

	public static final String MSOS = "msos";
	public static final String LINEUPS = "lineups";
	public static final String HEADENDS = "headends";
	public static final String ZIPCODES = "zipcodes";
	public static final String FILTERS = "filters";

	/**
	 * Each path is split on "/": a step that names an attribute takes that attribute's value, and
	 * any other step stays as written. For an MSO with MSO_ID 7 and MSO_Name X, REF_MSO stores
	 * msos → 7 → X, which mso() reads back later.
	 */
	public static final String REF_MSO = MSOS + "/MSO_ID/MSO_Name";
	public static final String REF_HEADEND = HEADENDS + "/Headend_ID";
	public static final String REF_LINEUP = LINEUPS + "/Source_ID";
	public static final String REF_ZIPCODE = ZIPCODES + "/Headend_ID/State_Name/City_Name/Zip_Code";
		
	/**
	 * Paths an element must resolve in References before it is referenced or written; a null path
	 * lets every element through.
	 */
	public static final String DEP_MSO = null;
	public static final String DEP_HEADEND = FILTERS + "/Headend_ID";
	public static final String DEP_LINEUP = HEADENDS + "/Headend_ID";
	public static final String DEP_ZIPCODE = HEADENDS + "/Headend_ID";
	public static final String DEP_STATION = LINEUPS + "/Source_ID";

	/**
	 * Only the File constructor sets this, and rewind() needs it to reopen the input.
	 */
	private File file = null;
	// Holds all referenced values from ref functions
	private static final References references = References.getInstance();

	/**
	 * The stream constructor runs first, so the file is stored only after the stream has opened.
	 */
	public CLUDataParser(final File file, final Statistics statistics) throws XMLStreamException, IOException {
		this(FileManager.getInputStream(file), statistics);
		this.file = file;
	}

	public CLUDataParser(final InputStream is, final Statistics statistics) throws XMLStreamException, FileNotFoundException {
		super(is, statistics);
	}

	public void ref() throws XMLStreamException {
		try {
			String dep_headend = null;
			// Headends are only filtered when HEADEND_ID_LIST is present
			System.out.println("HEADEND_ID_LIST=" + RoviConstants.HEADEND_ID_LIST);
			// Headends get a dependency only when a non-blank ID list is configured; otherwise
			// dep_headend stays null and every headend is referenced.
			if (RoviConstants.HEADEND_ID_LIST != null && RoviConstants.HEADEND_ID_LIST.trim().length() > 0) {
				ArrayList<String> list = new ArrayList<>();
				list.add(FILTERS);
				list.add("");
				// Each whitespace-separated ID is stored as the path filters → id. The same list
				// object goes to every put, with only its second entry replaced.
				for (final String id : RoviConstants.HEADEND_ID_LIST.split("\\s+")) {
					list.set(1, id);
					references.put(list);
					dep_headend = DEP_HEADEND;
				}
			}
			// The four calls share one reader with no rewind in between, so each one carries on
			// from where the last stopped. Lineups and zip codes depend on headends, so headends
			// must be referenced before them. Each call adds every element it read to the
			// statistics, not only the referenced ones.
			statistics.setMsos(statistics.getMsos() + ref(MSO, REF_MSO, DEP_MSO));
			statistics.setHeadends(statistics.getHeadends() + ref(HEADEND, REF_HEADEND, dep_headend));
			statistics.setLineups(statistics.getLineups() + ref(CHANNEL_LINEUP, REF_LINEUP, DEP_LINEUP));
			statistics.setZipcodes(statistics.getZipcodes() + ref(ZIPCODE, REF_ZIPCODE, DEP_ZIPCODE));
		} catch (final RuntimeException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} finally {
			// The reader is closed even after a failure, so the next pass must call rewind()
			// first.
			reader.close();
		}
	}

	/**
	 * Closes the current reader and starts a new one on the same file, so that the elements can be
	 * read again from the top.
	 */
	public void rewind() throws XMLStreamException, FactoryConfigurationError, IOException {
		close();
		set(FileManager.getInputStream(file));
	}

	public int adaptHeadends(final XMLStreamWriter xtw) {
		final String elementSpec = HEADEND;
		final HashSet<String> unqKeys = new HashSet<>();
		int refcount = 0;
		try {
			// The headend's own reference path is used as its dependency, so only headends that
			// ref() stored under headends (that is, those that passed any ID filter) are written.
			final ArrayList<ArrayList<String>> deps = table(REF_HEADEND, ";", "/");
			int count = 0;

			xtw.writeCharacters(NEWLINE);
			xtw.writeStartElement("HEADEND");

			while (nextElement(elementSpec)) {
				count++;
				final String key = get("Headend_ID");
				// A Headend_ID already written is skipped, so duplicate headend elements produce
				// only one row.
				if (depends(deps) && !unqKeys.contains(key)) {
					unqKeys.add(key);
					refcount++;
					xtw.writeCharacters(NEWLINE);
					xtw.writeStartElement("row");
					Util.element(xtw, "HE_HEADEND_ID", 1, 1, 7, get("Headend_ID"), "n/a");
					Util.element(xtw, "HE_STATE_SERVED", 0, 1, 2, get("Headend_State"), "n/a");
					// The zip code comes from the zipcodes tree that ref() built, not from an
					// attribute of the element.
					Util.element(xtw, "HE_ZIP_CODE", 1, 1, 10, zip(get("Headend_ID"), get("Headend_State"), get("Headend_City")), "n/a");
					Util.element(xtw, "HE_DMA_CODE", 0, 1, 3, get("DMA_Code"), "n/a");
					Util.element(xtw, "HE_DMA_NAME", 0, 1, 70, get("DMA_Name"), "n/a");
					Util.element(xtw, "HE_MSO_CODE", 0, 1, 5, get("MSO_ID"), "0");
					Util.element(xtw, "HE_DMA_RANK", 0, 1, 4, get("DMA_Rank"), "n/a");
					Util.element(xtw, "HE_HEADEND_NAME", 0, 1, 100, get("Headend_Name"), "n/a");
					Util.element(xtw, "HE_HEADEND_LOCATION", 1, 1, 28, get("Headend_City"), "n/a");
					Util.element(xtw, "HE_MSO_NAME", 1, 1, 42, mso(get("MSO_ID")), "n/a");
					// When Headend_Time_Zone is missing or empty, the zone is looked up from the
					// headend ID.
					Util.element(xtw, "HE_TIME_ZONE_CODE", 1, 1, 50, timezone(get("Headend_ID"), get("Headend_Time_Zone")), "UTC");
					xtw.writeEndElement();
					// Sits inside the written branch, so a line is logged only when the 1000th,
					// 2000th, … element read is also written.
					if (count % 1000 == 0) {
						RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
					}
				}
			}
			// The end tag is written only after a full pass; a failure jumps to the catch blocks
			// with HEADEND still open.
			xtw.writeCharacters(NEWLINE);
			xtw.writeEndElement();
			RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
		} catch (final RuntimeException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} catch (final XMLStreamException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} finally {
			// A close failure is ignored so that the count can still be returned.
			try {
				reader.close();
			} catch (final XMLStreamException e) {
				;// Ignore
			}
		}
		// Gives the number of distinct headends written; on failure, the number written before it.
		return refcount;
	}

	public void adaptLineups(final XMLStreamWriter xtw) {
		final String elementSpec = CHANNEL_LINEUP;
		try {
			// A lineup is written only when its Headend_ID resolves under headends, that is, when
			// its headend was referenced in ref().
			final ArrayList<ArrayList<String>> deps = table(DEP_LINEUP, ";", "/");
			int count = 0;
			int refcount = 0;

			xtw.writeCharacters(NEWLINE);
			xtw.writeStartElement("LINEUP");

			while (nextElement(elementSpec)) {
				count++;
				if (depends(deps)) {
					refcount++;
					xtw.writeCharacters(NEWLINE);
					xtw.writeStartElement("row");
					// Row IDs are the running count of lineups written, starting at 1, with no
					// gaps for lineups that were skipped.
					Util.element(xtw, "CL_ROW_ID", 1, 1, 12, refcount, "0");
					Util.element(xtw, "CL_STATION_NUM", 1, 1, 10, get("Source_ID"), "n/a");
					Util.element(xtw, "CL_HEADEND_ID", 1, 1, 7, get("Headend_ID"), "n/a");
					Util.element(xtw, "CL_DEVICE", 0, 1, 1, cl_device(get("Channel_Device")), "n/a");
					Util.element(xtw, "CL_TMS_CHAN", 1, 1, 10, get("Channel_Number"), "0");
					Util.element(xtw, "CL_SERVICE_TIER", 1, 1, 1, get("Service_Tier"), "1");
					// Both dates go through parseDate and str; the literal fallbacks are passed
					// for missing values.
					Util.element(xtw, "CL_EFFECTIVE_DATE", 0, 1, 50,
							Util.str(Util.parseDate(get("Effective_Date"), Util.YYYY_MM_DDTHH_MM)), "1970-01-01T00:00:00");
					Util.element(xtw, "CL_EXPIRATION_DATE", 0, 1, 50,
							Util.str(Util.parseDate(get("Expiration_Date"), Util.YYYY_MM_DDTHH_MM)), "2099-01-01T00:00:00");
					xtw.writeEndElement();
				}
				// Unlike the headend and station loops, this counts every element read, so
				// progress is logged even while no rows are written.
				if (count % LOG_CHUNK == 0) {
					RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
					System.out.flush();
				}
			}
			xtw.writeCharacters(NEWLINE);
			xtw.writeEndElement();
			RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
		} catch (final RuntimeException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} catch (final XMLStreamException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} finally {
			try {
				reader.close();
			} catch (final XMLStreamException e) {
				;// Ignore
			}
		}
	}

	public void adaptStations(final XMLStreamWriter xtw) {
		final String elementSpec = SOURCE;
		try {
			// A station is written only when its Source_ID resolves under lineups, so only
			// stations carried by a referenced lineup appear.
			final ArrayList<ArrayList<String>> deps = table(DEP_STATION, ";", "/");
			int count = 0;
			int refcount = 0;

			xtw.writeCharacters(NEWLINE);
			xtw.writeStartElement("STATION");

			while (nextElement(elementSpec)) {
				count++;
				if (depends(deps)) {
					refcount++;
					xtw.writeCharacters(NEWLINE);
					xtw.writeStartElement("row");
					Util.element(xtw, "STATION_NUM", 1, 1, 10, get("Source_ID"), "0");
					Util.element(xtw, "STATION_TIME_ZONE", 0, 1, 50, get("Time_Zone"), "n/a");
					Util.element(xtw, "STATION_NAME", 0, 1, 50, get("Full_Name"), "n/a");
					Util.element(xtw, "STATION_CALL_SIGN", 1, 1, 10, get("Call_Letters"), "n/a");
					Util.element(xtw, "STATION_AFFIL", 1, 1, 50, get("Affiliate_1"), "n/a");
					Util.element(xtw, "STATION_CITY", 0, 1, 20, get("City"), "n/a");
					Util.element(xtw, "STATION_STATE", 0, 1, 15, get("State"), "n/a");
					Util.element(xtw, "STATION_COUNTRY", 0, 1, 15, get("Country"), "n/a");
					Util.element(xtw, "DMA_NAME", 0, 1, 70, get("DMA_Name"), "n/a");
					Util.element(xtw, "FCC_CHANNEL_NUM", 0, 1, 8, get("OTA_Channel_Number"), "0");
					Util.element(xtw, "USER_DATA", 0, 11, 100, get(""), "n/a");
					xtw.writeEndElement();
					if (count % LOG_CHUNK == 0) {
						RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
					}
				}
			}
			xtw.writeCharacters(NEWLINE);
			xtw.writeEndElement();
			RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
		} catch (final RuntimeException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} catch (final XMLStreamException e) {
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		} finally {
			try {
				reader.close();
			} catch (final XMLStreamException e) {
				;// Ignore
			}
		}
	}

	//
	// 1. DEBUG
	//

	private void debug(final String msg) {
		System.out.println(msg);
		System.out.flush();
	}

	//
	// 2. ATTRIBUTE VALUE PROCESSING
	//

	// CL device (component) = 'X' if NOT empty
	private String cl_device(final String device) {
		// Any non-empty device value becomes "X"; null or empty becomes a single space.
		return device != null && device.length() > 0 ? "X" : " ";
	}

	//
	// 3. HIGH LEVEL XML PARSING
	//

	// Parses a certain attribute value of current element
	private String get(final String attr) {
		// Reads the attribute from the current element whatever its namespace; StAX returns null
		// when the attribute is absent, which the path walkers use to fall back to the literal
		// step name.
		return reader.getAttributeValue(null, attr);
	}

	// Parses ArrayList<ArrayList<String> from string text
	private ArrayList<ArrayList<String>> table(final String text, final String rowDelim, final String colDelim) {
		ArrayList<ArrayList<String>> table = null;
		// Returns null for a null or blank spec, which depends() treats as no dependency and
		// reference() as nothing to store.
		if (text != null && text.trim().length() > 0 && rowDelim != null && colDelim != null) {
			table = new ArrayList<ArrayList<String>>();
			// Rows are split on ";" and each row on colDelim as a regex. REF_ZIPCODE, for example,
			// gives one row of five steps.
			final String[] cells = text.split(";");
			for (final String cell : cells) {
				table.add(new ArrayList<String>(Arrays.asList(cell.split(colDelim))));
			}
		}
		return table;
	}
	
	// Parses consecutive elements
	private boolean nextElement(final String elementSpec) throws XMLStreamException {
		boolean match = false;
		// When the reader is not on an elementSpec element, skip() decides the match. When it is,
		// the reader moves one element on, and matching stops at the first element with another
		// name.
		if (!elementSpec.equals(localName())) {
			if (skip(elementSpec)) {
				match = true;
			}
		} else {
			if (nextElement()) {
				if (elementSpec.equals(localName())) {
					match = true;
				}
			}
		}
		return match;
	}

	// Checks whether the current element satisfies all dependencies on the
	// referenced values
	private boolean depends(final ArrayList<ArrayList<String>> deps) {
		// Starts true, so a null or empty dependency table passes every element; each row must
		// resolve, or the result is false.
		boolean dep = true;
		if (deps != null && deps.size() > 0) {
			for (final ArrayList<String> dp : deps) {
				Object o = references;
				for (final String s : dp) {
					// Process s element parameter (value)
					// 1.a Get s element value
					String v = get(s);
					// 1.b Fall back to the literal name
					if (v == null) {
						v = s;
					}
					// 2. Walk down the references tree
					if (o instanceof HashTree) {
						// A tree step moves down to the child stored under v; a null child fails
						// at the next step.
						o = ((HashTree) o).get(v);
						continue;
					} else if (o instanceof HashSet) {
						o = ((HashSet) o).contains(v) ? v : null;
						continue;
					} else if (o instanceof String) {
						o = ((String) o).equals(v) ? v : null;
						continue;
					}
					// Reached when the walk holds null or a value of any other type, so the path
					// fails.
					o = null;
					break;
				}
				// A path fails if it ends on null, including a set or string that did not match
				// the final value.
				if (o == null) {
					dep = false;
					break;
				}
			}
		}
		return dep;
	}

	// Put (new) element relationships in the references
	private ArrayList<String> refVals = new ArrayList<String>();

	/**
	 * For each reference row, builds the list of values (attribute value, or the step itself when
	 * no such attribute exists) and puts it into References. refVals is reused and cleared for
	 * each row.
	 */
	private void reference(final ArrayList<ArrayList<String>> refs) {
		if (refs != null && refs.size() > 0) {
			for (final ArrayList<String> ref : refs) {
				refVals.clear();
				for (final String s : ref) {
					final String val = get(s);
					if (val != null) {
						refVals.add(val);
					} else {
						refVals.add(s);
					}
				}
				references.put(refVals);
			}
		}
	}

	// Parses elements and stores the references of those meeting the dependencies
	private int ref(final String elementSpec, final String refSpec, final String depSpec) {
		System.out.println("ref(" + elementSpec + "," + refSpec + "," + depSpec);

		// Without an element name or a reference path there is nothing to store, so no elements
		// are read and 0 is returned.
		if (elementSpec == null || refSpec == null || refSpec.trim().length() < 1) {
			return 0;
		}

		RoviLogger.logger.info("Parsing/referencing " + elementSpec + " elements.");
		final ArrayList<ArrayList<String>> refs = table(refSpec, ";", "/");
		final ArrayList<ArrayList<String>> deps = table(depSpec, ";", "/");

		int count = 0;
		int refcount = 0;
		try {
			// Only elements that pass the dependency table are stored; the others are only
			// counted.
			while (nextElement(elementSpec)) {
				count++;
				if (depends(deps)) {
					reference(refs);
					refcount++;
				}
				if (count % BATCH_SIZE == 0) {
					RoviLogger.logger.info(String.format("Parsed %d/%d %ss.", refcount, count, elementSpec));
				}
			}
		} catch (final XMLStreamException ex) {
			LogManager.fail("Error parsing Program. " + ex.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Error parsing Program", ex);
		} finally {
			RoviLogger.logger.info(String.format("Parsed %d/%d %ss.", refcount, count, elementSpec));
		}
		// Returns every element read, not refcount, so the statistics count filtered elements too.
		return count;
	}
	
	//
	// HIGH LEVEL X R E F    R E T R I E V E R S
	//

	// Returns the given time zone, or the headend's time zone from Util if none is given
	private String timezone(final String heid, final String timezone) {
		// A non-empty given zone wins. Without a headend ID the given value is returned as it is,
		// even if null or empty.
		String result = timezone;
		if (heid != null) {
			if (timezone == null || timezone.isEmpty()) {
				result = Util.heTimeZone(heid);
			}
		}
		return result;
	}

	// Returns a zip code of the headend. Unknown states or cities fall back to
	// the first known entry.
	private String zip(final String id, final String state, final String city) {
		String zip = null;
		// 1. Access zipcodes tree
		HashTree zipcodes = null;
		HashTree state_zips = null;
		HashTree city_zips = null;
		Object data = null;

		//    a. Check and store
		zipcodes = (HashTree) references.get(ZIPCODES);
		// The walk is zipcodes → headend ID → state → city → zip code, the same order as
		// REF_ZIPCODE. A missing headend or a null state gives null.
		if (zipcodes != null && id != null) {
			state_zips = (HashTree) zipcodes.get(id);
			if (state_zips != null && state != null) {
				city_zips = (HashTree) state_zips.get(state);
				// The state is tried as given, then in upper case, so "ny" finds a tree stored
				// under "NY".
				if (city_zips == null) {
					city_zips = (HashTree) state_zips.get(state.toUpperCase());
				}
				if (city_zips != null && city != null) {
					data = city_zips.get(city);
					if (data == null) {
						data = city_zips.get(city.toUpperCase());
					}
					// An unknown city falls back to whichever city the state's key set yields
					// first. The leaf may be one zip string or a set, in which case its first
					// element is used.
					if (data == null) {
						final Iterator<String> iterator = city_zips.keySet().iterator();
						if (iterator.hasNext()) {
							final String city_name = iterator.next();
							data = city_zips.get(city_name);
						}
					}
					if (data instanceof String) {
						zip = (String) data;
					}
					if (data instanceof Set) {
						final Iterator<?> iter2 = ((Set<?>) data).iterator();
						if (iter2.hasNext()) {
							zip = (String) iter2.next();
						}
					}
				} else {
					// Used when neither state spelling matches or the city is null: the first
					// state of the headend and that state's first city supply the zip code.
					final Iterator<String> iterator = state_zips.keySet().iterator();
					if (iterator.hasNext()) {
						final String state_name = iterator.next();
						city_zips = (HashTree) state_zips.get(state_name);

						final Iterator<String> iter2 = city_zips.keySet().iterator();
						if (iter2.hasNext()) {
							final String city_name = iter2.next();
							data = city_zips.get(city_name);
							if (data instanceof Set) {
								zip = (String) ((Set<?>) data).iterator().next();
							} else if (data instanceof String) {
								zip = (String) data;
							}
						}
					}
				}
			}
		}
		return zip;
	}
	
	/**
	 * Looks up the name stored under msos → id by REF_MSO.
	 */
	private Object mso(String mso) {
		Object result = null;
		try {
			// Any failure, such as no msos tree yet, is swallowed and gives null.
			result = ((HashTree) references.get(MSOS)).get(mso);
		} catch (Exception xcp) {
		}
		return result;
	}
}
