/*
 * Reads an XML schedule/program feed in streaming passes and turns it into SCHEDULE and PROGRAM
 * row documents. The ref() pass stores attribute values from several element types as key paths in
 * the shared References singleton. An element is stored only if the paths named by its dependency
 * already exist there. The adaptSchedules and adaptPrograms passes then write one row per
 * qualifying element, filling language, episode, genre, credit, rating and advisory fields from
 * those stored paths. Each pass closes the reader when it ends, so passes over one file are
 * separated by rewind(), and ref() must finish before either adapt pass.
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
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SchedProgDataParser extends Parser
 
{
	/**
	 * Progress is logged once every this many elements read.
	 */
	public static final int LOG_CHUNK = 100000;
	
	/**
	 * Platform line separator from %n, written before each row and closing tag so the output has
	 * one row per line.
	 */
	public static final String NEWLINE = String.format("%n");
	public static final String PROGRAM = "Program";
	public static final String SCHEDULE = "Schedule";
	public static final String PROGRAM_CREDIT = "ProgramCredit";
	public static final String PROGRAM_GENRE = "ProgramGenre";
	public static final String TV_RATING = "TVRating";
	public static final String MOVIE_RATING = "MovieRating";

	public static final String LINEUPS = "lineups";
	public static final String LANGUAGES = "languages";
	public static final String EPISODES = "episodes";
	public static final String PROGRAMS = "programs";
	public static final String CREDITS = "credits";
	public static final String ACTORS = "actors";
	public static final String GENRES = "genres";
	public static final String TV_RATINGS = "tv_ratings";
	public static final String MOVIE_RATINGS = "movie_ratings";

	/**
	 * Reference paths: the first token names a table, and each later token is an attribute name
	 * replaced by that attribute's value, or kept as literal text when the attribute is absent; a
	 * semicolon separates several paths stored for one element.
	 */
	public static final String REF_LANGUAGES = "languages/Program_ID/Program_language";
	public static final String REF_EPISODES = "episodes/Program_ID/Episode_Number";
	public static final String REF_SCHEDULE = "programs/Program_ID/Color_Type/TV_Advisory";
	public static final String REF_CREDITS = "credits/Program_ID/Sequence__Number/Credit_Type/Credit_ID";
	public static final String REF_ACTORS = "actors/Credit_ID/First_Name/Last_Name";
	public static final String REF_PROGRAM_GENRE = "genres/Program_ID/Genre";
	public static final String REF_TV_RATING = "tv_ratings/Program_ID/TV_Rating_Type/TV_Rating/TV_Advisory";
	public static final String REF_MOVIE_RATING = "movie_ratings/Program_ID/Movie_Rating_Type/Movie_Rating/Movie_Rating_Reasons";
	/**
	 * Program elements store two paths each, their language and their episode number.
	 */
	public static final String REF_PROGRAM = "languages/Program_ID/Program_language;episodes/Program_ID/Episode_Number";
	public static final String REF_PROGRAM_CREDIT = "credits/Program_ID/Sequence__Number/Credit_Type/Credit_ID;actors/Credit_ID/First_Name/Last_Name";
			
	/**
	 * Dependency paths use the same token rules; an element qualifies only if its resolved path
	 * already exists in References.
	 */
	public static final String DEP_PROGRAM = "programs/Program_ID";
	public static final String DEP_LINEUP = "lineups/Source_ID";
	public static final String DEP_PROGRAM_CREDIT = "programs/Program_ID";
	public static final String DEP_PROGRAM_GENRE = "programs/Program_ID";
	public static final String DEP_TV_RATING = "programs/Program_ID";
	public static final String DEP_MOVIE_RATING = "programs/Program_ID";
	
	/**
	 * Built from whitespace-separated RoviConstants lists with underscores turned into spaces;
	 * never null, but empty when the constant is null or blank.
	 */
	private final HashSet<String> castRoles;
	private final HashSet<String> creditRoles;
	private final HashSet<String> movieRatingTypes;
	private final HashSet<String> tvRatingTypes;
	private final HashSet<String> holidays;
	
	/**
	 * Process-wide store shared by every instance: ref() fills it and the adapt and lookup methods
	 * read it.
	 */
	private static final References references = References.getInstance();
	
	/**
	 * Set only by the file constructor, so only an instance built from a File can rewind().
	 */
	private File file = null;

	
	public SchedProgDataParser(File schedProgFile, Statistics statistics) throws XMLStreamException, IOException
	{
		this(FileManager.getInputStream(schedProgFile), statistics);
		// Assigned after this(...) because the delegating call must come first; rewind() reopens
		// the stream from this file.
		file = schedProgFile; // keep a reference for rewind
	}

	public SchedProgDataParser(InputStream schedProgDataStream, Statistics statistics) throws XMLStreamException, FileNotFoundException
	{
		super(schedProgDataStream, statistics);
		// A null or blank constant gives null from split, null from hashset, and then an empty set
		// from respace.
		castRoles = respace(hashset(split(RoviConstants.CAST_ROLES)));
		creditRoles = respace(hashset(split(RoviConstants.CREDIT_ROLES)));
		movieRatingTypes = respace(hashset(split(RoviConstants.MOVIE_RATING_TYPES)));
		tvRatingTypes = respace(hashset(split(RoviConstants.TV_RATING_TYPES)));
		holidays = respace(hashset(split(RoviConstants.RECOGNIZED_HOLIDAYS)));

		// Echoes the final sets to standard output, after underscores have become spaces.
		System.out.println("castRoles = " + castRoles);
		System.out.println("creditRoles = " + creditRoles);
		System.out.println("movieRatingTypes = " + movieRatingTypes);
		System.out.println("tvRatingTypes = " + tvRatingTypes);
		System.out.println("holidays = " + holidays);
	}
	
	public void rewind() throws XMLStreamException, FactoryConfigurationError, IOException
	{
		// Every pass closes the reader in its finally block, so a later pass over the same file
		// needs this fresh stream set from the start of the file.
		close();
		set(FileManager.getInputStream(file));
	}
	
	
	// Constructs cross-references for subsequent data evaluation.
	public void ref() throws XMLStreamException
	{
		try
		{
			int c;
			// Program has no dependency, so every Program element stores its language and episode
			// paths.
			c = ref(PROGRAM, REF_PROGRAM, null);
			// ref returns every matching element read, not only those that passed the dependency,
			// so statistics count all elements.
			statistics.setPrograms(statistics.getPrograms() + c);

			// Schedules are kept only when References already holds lineups/<Source_ID>, and this
			// class never stores lineups entries. Kept schedules create the programs/<Program_ID>
			// paths that the credit, genre and rating passes and adaptPrograms depend on, so this
			// pass must precede them.
			c = ref(SCHEDULE, REF_SCHEDULE, DEP_LINEUP);
			statistics.setSchedules(statistics.getSchedules() + c);

			c = ref(PROGRAM_CREDIT, REF_PROGRAM_CREDIT, DEP_PROGRAM_CREDIT);
			statistics.setCredits(statistics.getCredits() + c);

			c = ref(PROGRAM_GENRE, REF_PROGRAM_GENRE, DEP_PROGRAM_GENRE);
			statistics.setGenres(statistics.getGenres() + c);

			c = ref(TV_RATING, REF_TV_RATING, DEP_TV_RATING);
			statistics.setRatings(statistics.getRatings() + c);

			// TV and movie rating counts both accumulate into the single ratings statistic.
			c = ref(MOVIE_RATING, REF_MOVIE_RATING, DEP_MOVIE_RATING);
			statistics.setRatings(statistics.getRatings() + c);
		}
		catch (RuntimeException e)
		{
			// A RuntimeException in any pass skips the passes after it; the reader is still closed
			// below.
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		}
		finally
		{
			reader.close();
		}
	}

	public void adaptSchedules(XMLStreamWriter out)
	{
		String elementSpec = SCHEDULE;
		RoviLogger.logger.info("Adapting " + elementSpec + " elements.");
		// Schedules are checked against the lineup dependency again at output time, so only
		// schedules on known lineups become rows.
		ArrayList<ArrayList<String>> deps = table(DEP_LINEUP, ";", "/");
		int count = 0;
		int refcount = 0;
		try
		{
			out.writeCharacters(NEWLINE);
			out.writeStartElement("SCHEDULE");
			while (nextElement(elementSpec))
			{
				count++;
				if (depends(deps))
				{
					out.writeCharacters(NEWLINE);
					out.writeStartElement("row");
					Util.element(out, "STATION_NUM",            1, 1, 10,              get("Source_ID"), "0");
					Util.element(out, "DATABASE_KEY",           1, 1, 32,              get("Program_ID"), "n/a");
					// Language comes from the languages entries stored by the Program pass for
					// this Program_ID, not from a schedule attribute.
					Util.element(out, "LANGUAGE",               1, 1, 12,              language(get("Program_ID")), "n/a");
					// Date and time are joined with a T so the combined text fits the
					// YYYYMMDDTHH_MM pattern.
					Util.element(out, "AIR_DATE",               1, 1, 50,          Util.parseDate(get("Start_Date") + "T" + get("Start_Time"), Util.YYYYMMDDTHH_MM), "n/a");
					Util.element(out, "DURATION",               1, 1, 6,               Util.hhmmss(get("Duration")), "n/a");
					Util.element(out, "PART_NUM",               0, 1, 3,               get("Part_Number"), "n/a");
					Util.element(out, "NUM_OF_PARTS",           0, 1, 3,               get("Part_Total"), "n/a");
					// The series link carries the first episode number stored for the program, if
					// any.
					series(out, get("Series_ID"), episode(get("Program_ID")));
					Util.element(out, "CC",                     1, 1, 1,               Util.yn(get("Caption_Type"), "CC"), "N");
					Util.element(out, "STEREO",                 0, 1, 1,               Util.yn(get("Audio_Level_Name"), "Stereo"), "N");
					Util.element(out, "REPEAT",                 0, 1, 1,               Util.yn(get("Program_Airing_Type"), "Repeat"), "N");
					Util.element(out, "LIVE_TAPE_DELAY",        0, 1, 5,               ltd(get("Program_Airing_Type")), "n/a");
					Util.element(out, "SUBTITLED",              0, 1, 1,               Util.yn(get("Subtitled"), "Y"), "N");
					Util.element(out, "PREMIERE_FINALE",        0, 1, 15,              pf(get("Program_Showing_Type")), "n/a");
					Util.element(out, "JOINED_IN_PROGRESS",     0, 1, 1,               Util.yn(get("Joined_In_Progress"), "Y"), "N");
					Util.element(out, "TV_RATING",              0, 1, 12,              get("TV_Rating"), "n/a");
					Util.element(out, "SAP",                    0, 1, 1,               Util.yn(get("SAP"), "Y"), "n/a");
					Util.element(out, "BLACKOUT",               0, 1, 1,               Util.yn(get("Subject_to_Blackout"), "Y"), "N");
					Util.element(out, "SEX_RATING",             0, 1, 1,               Util.contains(get("TV_Advisory"),   "S"), "N");
					// A V at the start or after any character but F; the FV advisory is reported
					// under FV_RATING instead.
					Util.element(out, "VIOLENCE_RATING",        0, 1, 1,               Util.contains(get("TV_Advisory"),   "(^|[^F])V"), "N");
					Util.element(out, "LANGUAGE_RATING",        0, 1, 1,               Util.contains(get("TV_Advisory"),   "L"), "N");
					Util.element(out, "DIALOG_RATING",          0, 1, 1,               Util.contains(get("TV_Advisory"),   "D"), "N");
					Util.element(out, "FV_RATING",              0, 1, 1,               Util.contains(get("TV_Advisory"),   "FV"), "N");
					Util.element(out, "LETTERBOX",              0, 1, 1,               Util.contains(get("Aspect_Ratio"),  "Letterbox"), "N");
					Util.element(out, "HDTV",                   0, 1, 1,               Util.yn(get("HDTV_Level_Name")), "N");
					Util.element(out, "DOLBY",                  0, 1, 1,               Util.yn(get("Audio_Level_Name"), "Dolby"), "N");
					Util.element(out, "DVS",                    0, 1, 5,               Util.yn(get("DSV")), "N");
					out.writeEndElement();
					refcount++;
				}
				// Counts every Schedule element read, whether or not its row was written, so a
				// message appears every LOG_CHUNK elements.
				if (count % LOG_CHUNK == 0)
				{
					RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
					System.out.flush();
				}
			}
			out.writeCharacters(NEWLINE);
			out.writeEndElement();
			RoviLogger.logger.info("Adapted " + refcount + "/" + count + " " + elementSpec + "s");
		}
		catch (RuntimeException e)
		{
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		}
		catch (XMLStreamException e)
		{
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		}
		finally
		{
			// Close failures are ignored; errors from the stream itself were already logged above.
			try { reader.close(); } catch (XMLStreamException dontcare) {}
		}
	}

	public void adaptPrograms(XMLStreamWriter out)
	{
		String elementSpec = PROGRAM;
		try
		{
			// Only programs whose programs/<Program_ID> path was created by the Schedule pass are
			// written, so programs without a kept schedule are counted but skipped.
			ArrayList<ArrayList<String>> deps = table(DEP_PROGRAM, ";", "/");
			// A single list is reused for every row; advisory() clears it before filling it.
			List<String> advisories = new ArrayList<String>();
			int count = 0;
			int refcount = 0;
			out.writeCharacters(NEWLINE);
			out.writeStartElement("PROGRAM");
			while (nextElement(elementSpec))
			{
				count++;
				if (depends(deps))
				{
					refcount++;
					out.writeCharacters(NEWLINE);
					out.writeStartElement("row");
					Util.element(out, "DATABASE_KEY",               1, 1, 32,            get("Program_ID"), "n/a");
					Util.element(out, "LANGUAGE",                   1, 1, 12,            get("Program_language"), "n/a");
					Util.element(out, "TITLE",                      1, 1, 512,           get("Long_Title"),                                            "n/a");
					Util.element(out, "REDUCED_TITLE",              1, 4, 256,           get("Grid_Title"),                                            "n/a");
					Util.element(out, "ALT_TITLE",                  0, 1, 512,           get("Medium_Title"),                                          "n/a");
					Util.element(out, "REDUCED_DESC",               0, 4, 256,           get("Smart_Copy_Brief"),                                      "n/a");
					Util.element(out, "ADVISORY_DESC",              0, 6, 30,            advisory(get("Program_ID"), advisories),                      "n/a");
					// The cast and credit blocks are written inline at this point in the row, each
					// filtered by its own role set.
					roles(out, get("Program_ID"), "CAST", castRoles);
					roles(out, get("Program_ID"), "CREDITS", creditRoles);
					Util.element(out, "GENRE_DESC",                 0, 6, 30,           genre(get("Program_ID")),                                     "n/a");
					Util.element(out, "DESC",                       1, 2, 1024,          get("Long_Description"),                                      "n/a");
					Util.element(out, "YEAR",                       0, 1, 4,             get("Release_Year"),                                          "n/a");
					Util.element(out, "MPAA_RATING",                0, 1, 12,            movieRatings(get("Program_ID")),                              "n/a");
					Util.element(out, "STAR_RATING",                0, 1, 5,             get("Star_Rating"),                                           "n/a");
					// Writes its PROGRAM_RATING elements straight into the row at this position;
					// its return value is not used.
					tvRatings(out, get("Program_ID"));
					Util.element(out, "RUN_TIME",                   0, 1, 4,             Util.hhmm(get("Runtime")),                                    "n/a");
					Util.element(out, "COLOR_CODE",                 0, 1, 20,            get("Color_Type"),                                            "n/a");
					Util.element(out, "PROGRAM_LANGUAGE",           0, 1, 10,            get("Program_language"),                                      "n/a");
					audio(out, get("Audio_Level"));
					subtitle(out, get("Subtitle"));
					Util.element(out, "ORG_COUNTRY",                0, 1, 15,            get("Originating_Country"),                                   "n/a");
					Util.element(out, "MADE_FOR_TV",                0, 1, 1,             Util.yn(get("Movie_Type"), "Made for TV"),                     "N");
					Util.element(out, "SOURCE_TYPE",                0, 1, 10,            source(get("Syndicated")),                                    "n/a");
					Util.element(out, "SHOW_TYPE",                  0, 1, 30,            Util.yn(get("TV_Advisory"), "FV"),                            "N");
					// Marks the program Y when any of its stored genres is a recognized holiday;
					// otherwise Util.element writes the default.
					Util.element(out, "HOLIDAY",                    0, 1, 30,                    holiday(genre(get("Program_ID"))),                   "n/a");
					Util.element(out, "SYN_EPI_NUM",                0, 1, 20,            get("Episode_Number"),                                        "n/a");
					Util.element(out, "EPI_TITLE",                  0, 1, 150,           get("Episode_Title"),                                         "n/a");
					Util.element(out, "ORG_STUDIO",                 1, 1, 50,            get("Orignal_Studio"),                                        "n/a");
					Util.element(out, "GAME_DATE",                  0, 11, 50,           Util.str(Util.parseDate(get("Event_Date"), Util.YYYYMMDD)),                           "n/a");
					Util.element(out, "ORG_AIR_DATE",               0, 1, 50,            Util.parseDate(get("Orginal_Air_Date"), Util.YYYYMMDD),                               "n/a");
					Util.element(out, "UNIQUE_ID",                  0, 1, 8,             get(""),                                                      "n/a");
					Util.element(out, "USER_DATA",                  0, 13, 100,          get(""),                                                      "n/a");
					out.writeEndElement();
					// The progress log sits inside the dependency branch, so it fires only when a
					// qualifying element lands on a multiple of LOG_CHUNK.
					if (count % LOG_CHUNK == 0) RoviLogger.logger.info("Adapted " + refcount + "/" + count + " programs");
				}
			}
			out.writeCharacters(NEWLINE);
			out.writeEndElement();
			RoviLogger.logger.info("Adapted " + refcount + "/" + count + " programs");
		}
		catch (RuntimeException e)
		{
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		}
		catch (XMLStreamException e)
		{
			LogManager.fail("Unexpected error. " + e.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Unexpected error.", e);
		}
		finally
		{
			try { reader.close(); } catch (XMLStreamException dontcare) {}
		}
	}
	
	/**
	 * Writes nothing for a null or empty level; otherwise writes a nested component whose Type,
	 * Language and AttributeType attributes are empty, with the raw level as its text.
	 */
	private void audio(XMLStreamWriter out, String audioLevel) throws XMLStreamException
	{
		if (audioLevel != null && audioLevel.length() > 0)
		{
			out.writeStartElement("AUDIO_COMPONENT");
			out.writeAttribute("Type", "");
			out.writeAttribute("Language", "");
			out.writeStartElement("ComponentAttribute");
			out.writeAttribute("AttributeType", "");
			out.writeCharacters(audioLevel);
			out.writeEndElement();
			out.writeEndElement();
		}
	}

	private void subtitle(XMLStreamWriter out, String subtitle) throws XMLStreamException
	{
		if (subtitle != null && subtitle.length() > 0)
		{
			out.writeStartElement("SUBTITLE_COMPONENT");
			out.writeAttribute("Type", "");
			out.writeAttribute("Language", "");
			out.writeStartElement("ComponentAttribute");
			out.writeAttribute("AttributeType", "");
			out.writeCharacters(subtitle);
			out.writeEndElement();
			out.writeEndElement();
		}
	}
	
	/**
	 * Rows are split on ";" and columns on colDelim as a regex. For example, REF_PROGRAM gives
	 * [[languages, Program_ID, Program_language], [episodes, Program_ID, Episode_Number]]. A null
	 * or blank expression gives null, which depends() and reference() treat as having no paths.
	 */
	private ArrayList<ArrayList<String>> table(String tableLookupExpr, String rowDelim, String colDelim)
	{
		ArrayList<ArrayList<String>> table = null;
		if (tableLookupExpr != null && tableLookupExpr.trim().length() > 0 && rowDelim != null && colDelim != null)
		{
			table = new ArrayList<ArrayList<String>>();
			for (String row : tableLookupExpr.split(";"))
			{
				// create a row and add it to the table
				table.add(new ArrayList<String>(Arrays.asList(row.split(colDelim))));
			}
		}
		return table;
	}
	
	// Returns current value of a given xml element attribute.
	public String get(String attribute)
	{
		// A null namespace matches the attribute by local name only. The result is null when the
		// attribute is absent, and depends() and reference() rely on that null to fall back to the
		// literal token.
		return reader.getAttributeValue(null, attribute);
	}
	
	private boolean nextElement(String elementSpec) throws XMLStreamException
	{
		boolean match = false;
		// When the reader is not on such an element, skip() advances to the next one. When it
		// already is on one, the pass moves one element forward and matches only if that element
		// has the same name; any other element ends the caller's loop.
		if (!elementSpec.equals(localName())) // compare is a shortcut to avoid unnecessary skip()
		{
			if (skip(elementSpec)) // skip to the next element
			{
				match = true;
			}
		}
		else
		{
			if (nextElement())
			{
				if (elementSpec.equals(localName()))
				{
					match = true;
				}
			}
		}
		return match;
	}
	
	/**
	 * Each dependency path starts at References and is resolved token by token: a HashTree level
	 * descends by key, a HashSet level checks membership, and a String leaf checks equality. For
	 * example, with Program_ID="P1", DEP_PROGRAM looks up "programs" and then "P1", and any miss
	 * fails the whole check. A null or empty table passes every element.
	 */
	private boolean depends(ArrayList<ArrayList<String>> dependencies)
	{
		boolean result = true;
		if (dependencies != null && dependencies.size() > 0)
		{
			for (ArrayList<String> dep : dependencies)
			{
				Object o = references;
				for (String d : dep)
				{
					String v = get(d);
					// A token with no matching attribute is used as literal text, which is how
					// table names like "programs" pass through.
					if (v == null) v = d; // v may be hard-coded in dependencies
					if (o instanceof HashTree)
					{
						o = ((HashTree)o).get(v);
					}
					else if (o instanceof HashSet)
					{
						o = ((HashSet<String>)o).contains(v) ? v : null;
					}
					else if (o instanceof String)
					{
						o = ((String)o).equals(v) ? v : null;
					}
					else
					{
						o = null;
						break;
					}
				}
				if (o == null)
				{
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Scratch list cleared and refilled for each path before it is handed to references.put.
	 */
	private ArrayList<String> refVals = new ArrayList<String>();
	
	// Requires a list of lists. Each sub-list contains a series of reference values.
	private void reference(ArrayList<ArrayList<String>> refs)
	{
		if (refs != null && refs.size() > 0)
		{
			for (ArrayList<String> ref : refs)
			{
				refVals.clear();
				for (String s : ref)
				{
					if (get(s) != null)
					{
						refVals.add(get(s)); // s is the name of an xml element attribute
					}
					else
					{
						refVals.add(s);
					}
				}
				references.put(refVals);
			}
		}
	}
	
	/**
	 * Returns 0 without reading when the element or reference spec is missing or blank. Otherwise
	 * it reads each matching element, stores the reference paths of those that pass the
	 * dependency, and returns the count of all elements read. The final progress line is logged
	 * even after a stream error.
	 */
	private int ref(String elementSpec, String refSpec, String dependency)
	{
		if (elementSpec == null || refSpec == null || refSpec.trim().length() < 1) return 0;

		RoviLogger.logger.info("Parsing/referencing " + elementSpec + " elements.");
		ArrayList<ArrayList<String>> refs = table(refSpec, ";", "/");
		ArrayList<ArrayList<String>> deps = table(dependency, ";", "/");
		// iterate over elementSpec and parse elements satisfying dependencies
		int count = 0;
		int refcount = 0;
		try
		{
			while (nextElement(elementSpec))
			{
				count++;
				if (depends(deps))
				{
					reference(refs);
					refcount++;
				}
				if (count % LOG_CHUNK == 0)
				{
					RoviLogger.logger.info(String.format("Parsed %d/%d %ss.", refcount, count, elementSpec));
				}
			}
		}
		catch (XMLStreamException ex)
		{
			LogManager.fail("Error parsing Program. " + ex.getMessage());
			RoviLogger.logger.log(Level.SEVERE, "Error parsing Program", ex);
		}
		finally
		{
			RoviLogger.logger.info(String.format("Parsed %d/%d %ss.", refcount, count, elementSpec));
		}
		return count;
	}
	
	/**
	 * Accepts a single stored genre string or an iterable of them. Returns Y on the first member
	 * of the holidays set and null otherwise; an empty string never matches.
	 */
	private String holiday(Object genre)
	{
		String result = null;
		if (genre != null)
		{
			if (genre instanceof String && ((String)genre).length() > 0 && holidays.contains(genre))
			{
				result = "Y";
			}
			else if (genre instanceof Iterable<?>)
			{
				for (String g : (Iterable<String>)genre)
				{
					if (holidays.contains(g))
					{
						result = "Y";
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the exact value "Y" maps to Syndicated; anything else, including null, gives null.
	 */
	private String source(String string)
	{
		String result = null;
		if ("Y".equals(string))
		{
			result = "Syndicated";
		}
		return result;
	}

	/**
	 * Turns underscores into spaces so multi-word constant entries can be written without spaces.
	 * A null input set gives an empty set, so the role and rating sets are never null.
	 */
	private HashSet<String> respace(Set<String> in)
	{
		HashSet<String> out = new HashSet<String>();
		if (in == null) return out; // a blank list gives an empty set
		for (String s : in)
		{
			out.add(s.replaceAll("_", " "));
		}
		return out;
	}
	
	private void debug(String s)
	{
		System.out.println(s);
		System.out.flush();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	//
	//   Program methods
	//
	////////////////////////////////////////////////////////////////////////////////
	
	
	private HashSet<String> movieRatings(String programId)
	{
		HashSet<String> result = null; // return null if no ratings
		HashTree types = (HashTree)references.get(Arrays.asList(MOVIE_RATINGS, programId));
		if (types != null)
		{
			result = new HashSet<String>();
			for (String type : (Set<String>)types.keySet())
			{
				try
				{
					if (movieRatingTypes == null || movieRatingTypes.size() == 0 || movieRatingTypes.contains(type))
					{
						HashTree ratings = (HashTree)types.get(type);
						for (String rating : (Set<String>)ratings.keySet())
						{
							if (rating.length() > 0)
							{
								if (movieRatingTypes != null && movieRatingTypes.size() >= 2)
								{
									result.add(type + ":" + rating);
								}
								else
								{
									result.add(rating);
								}
							}
						}
					}
				}
				catch (Exception e) { /* go to next type */ }
			}
			if (result.size() < 1) result = null;
		}
		return result;
	}
	
	/**
	 * Uses the same tree shape and type filter as movieRatings. It writes at most 5 PROGRAM_RATING
	 * elements across all types, each with its type as the Authority attribute and empty ratings
	 * skipped.
	 */
	private HashSet<String> tvRatings(XMLStreamWriter out, String programId)
	{
		int count = 0;
		HashSet<String> result = null; // return null if no ratings
		HashTree types = (HashTree)references.get(Arrays.asList(TV_RATINGS, programId));
		if (types != null)
		{
			result = new HashSet<String>();
			for (String type : (Set<String>)types.keySet())
			{
				try
				{
					if (tvRatingTypes == null || tvRatingTypes.size() == 0 || tvRatingTypes.contains(type))
					{
						HashTree ratings = (HashTree)types.get(type);
						for (String rating : (Set<String>)ratings.keySet())
						{
							if (rating.length() > 0 && count < 5)
							{
								out.writeStartElement("PROGRAM_RATING");
								out.writeAttribute("Authority", type);
								out.writeCharacters(rating);
								out.writeEndElement();
								count++;
							}
						}
					}
				}
				catch (Exception e) { /* go to next type */ }
			}
			if (result.size() < 1) result = null;
		}
		return result;
	}
	
	/**
	 * Returns the genres entry for the program, either a single string or a collection, and null
	 * when there is no genres table or the lookup fails.
	 */
	private Object genre(String programId)
	{
		try
		{
			return ((HashTree)references.get(GENRES)).get(programId);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	// "Cast" and "Credits" roles
	private void roles(XMLStreamWriter out, String programId, String roleType, HashSet<String> roleList)
	{
		if (roleList == null || roleList.size() <= 0) return;
		int count = 0;
		try
		{
			HashTree sequences = (HashTree)((HashTree)references.get(CREDITS)).get(programId);
			if (sequences != null)
			{
				// only the first role of each sequence number is evaluated
				for (int i=1; i<=sequences.size()*2 && count < 20; i++) // max 20 fields
				{
					try
					{
						// A missing sequence number makes roles null; the exception is caught
						// below and the loop moves on to the next number.
						HashTree roles = (HashTree)sequences.get(String.valueOf(i));
						Iterator<String> keys = roles.keySet().iterator();
						if (keys.hasNext())
						{
							String role = keys.next();
							if (roleList.contains(role))
							{
								Object ids = roles.get(role);
								// Only a single Credit_ID string is resolved; several IDs under
								// one role are skipped.
								if (ids instanceof String)
								{
									HashTree fnames = ((HashTree)((HashTree)references.get(ACTORS)).get(ids));
									for (String fname : (Set<String>)fnames.keySet())
									{
										String lname = (String)fnames.get(fname);
										// Writes the first actor entry that has any non-empty
										// part, truncating each part to 50 characters, and then
										// stops with the break below, so each credit yields at
										// most one name.
										if (fname.length() + lname.length() + role.length() >= 1)
										{
											out.writeStartElement(roleType + "_NAME_ROLE");
											if (fname.length() > 0)
											{
												out.writeStartElement(roleType + "_FIRST_NAME");
												out.writeCharacters(fname.length() > 50 ? fname.substring(0, 50) : fname);
												out.writeEndElement();
											}
											if (lname.length() > 0)
											{
												out.writeStartElement(roleType + "_LAST_NAME");
												out.writeCharacters(lname.length() > 50 ? lname.substring(0, 50) : lname);
												out.writeEndElement();
											}
											if (role.length() > 0)
											{
												out.writeStartElement(roleType + "_ROLE_DESC");
												out.writeCharacters(role.length() > 50 ? role.substring(0, 50) : role);
												out.writeEndElement();
											}
											out.writeEndElement();
											count++;
											break;
										}
									}
								}
							}
						}
					}
					catch (Exception e) { /* go to the next role if any */ }
				}
			}
		}
		catch (Exception e) { /* go to next roleType */ }
	}
	
	/**
	 * Fills the reused list with TV advisories first and then movie advisories. Since it is a
	 * list, the same text from both sources can appear twice.
	 */
	private List<String> advisory(String programId, List<String> result)
	{
		result.clear();
		HashSet<String> tvAdvisories = tvAdvisories(programId);
		HashSet<String> movieAdvisories = movieAdvisories(programId);
		if (tvAdvisories != null) result.addAll(tvAdvisories);
		if (movieAdvisories != null) result.addAll(movieAdvisories);
		return result;
	}
	
	/**
	 * Reads the TV_Advisory leaves under tv_ratings/<id>/<type>/<rating>. A leaf may be a single
	 * string or an iterable of strings. The type filter and the "type:" prefix follow the same
	 * rules as movieRatings, and the method returns null when no advisory remains.
	 */
	private HashSet<String> tvAdvisories(String programId)
	{
		HashSet<String> result = null; // return null if no ratings
		HashTree types = (HashTree)references.get(Arrays.asList(TV_RATINGS, programId));
		if (types != null)
		{
			result = new HashSet<String>();
			for (String type : (Set<String>)types.keySet())
			{
				try
				{
					if (tvRatingTypes == null || tvRatingTypes.size() == 0 || tvRatingTypes.contains(type))
					{
						HashTree ratings = (HashTree)types.get(type);
						for (String rating : (Set<String>)ratings.keySet())
						{
							Object advisory = ratings.get(rating);
							if (advisory instanceof String)
							{
								String a = (String)advisory;
								if (a.length() > 0)
								{
									if (tvRatingTypes != null && tvRatingTypes.size() >= 2)
									{
										result.add(type + ":" + a);
									}
									else
									{
										result.add(a);
									}
								}
							}
							else if (advisory instanceof Iterable<?>)
							{
								for (String a : (Iterable<String>)advisory)
								{
									if (a.length() > 0)
									{
										if (tvRatingTypes != null && tvRatingTypes.size() >= 2)
										{
											result.add(type + ":" + a);
										}
										else
										{
											result.add(a);
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e) { /* go to next type */ }
			}
			if (result.size() < 1) result = null;
		}
		return result;
	}
	
	/**
	 * Mirrors tvAdvisories for the Movie_Rating_Reasons leaves under movie_ratings/<id>, using
	 * movieRatingTypes for filtering and prefixing.
	 */
	private HashSet<String> movieAdvisories(String programId)
	{
		HashSet<String> result = null; // return null if no ratings
		HashTree types = (HashTree)references.get(Arrays.asList(MOVIE_RATINGS, programId));
		if (types != null)
		{
			result = new HashSet<String>();
			for (String type : (Set<String>)types.keySet())
			{
				try
				{
					if (movieRatingTypes == null || movieRatingTypes.size() == 0 || movieRatingTypes.contains(type))
					{
						HashTree ratings = (HashTree)types.get(type);
						for (String rating : (Set<String>)ratings.keySet())
						{
							Object advisory = ratings.get(rating);
							if (advisory instanceof String)
							{
								String a = (String)advisory;
								if (a.length() > 0)
								{
									if (movieRatingTypes != null && movieRatingTypes.size() >= 2)
									{
										result.add(type + ":" + a);
									}
									else
									{
										result.add(a);
									}
								}
							}
							else if (advisory instanceof Iterable<?>)
							{
								for (String a : (Iterable<String>)advisory)
								{
									if (a.length() > 0)
									{
										if (movieRatingTypes != null && movieRatingTypes.size() >= 2)
										{
											result.add(type + ":" + a);
										}
										else
										{
											result.add(a);
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e) { /* go to next type */ }
			}
			if (result.size() < 1) result = null;
		}
		return result;
	}
	
	/**
	 * Case-insensitive substring test, and PREMIER is checked first. "Season Premiere" gives
	 * Premiere, "Series Finale" gives Finale, and a value containing both gives Premiere.
	 */
	private String pf(String string)
	{
		if (string != null && string.toUpperCase().matches(".*PREMIER.*"))
		{
			return "Premiere";
		}
		else if (string != null && string.toUpperCase().matches(".*FINALE.*"))
		{
			return "Finale";
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive matches only: Taped maps to Tape, both Delay and Delayed map to Delay,
	 * and anything else gives null.
	 */
	private String ltd(String string)
	{
		if (string != null && string.equals("Live"))
		{
			return "Live";
		}
		else if (string != null && string.equals("Taped"))
		{
			return "Tape";
		}
		else if (string != null && string.equals("Delay"))
		{
			return "Delay";
		}
		else if (string != null && string.equals("Delayed"))
		{
			return "Delay";
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Writes nothing for a blank series ID; the EpisodeID attribute element is added only when an
	 * episode number is present.
	 */
	private void series(XMLStreamWriter out, String seriesId, String episodeId) throws XMLStreamException
	{
		if (seriesId != null && seriesId.trim().length() > 0)
		{
			out.writeStartElement("SERIES_LINK");
			out.writeStartElement("SeriesIdentifier");
			out.writeCharacters(seriesId);
			out.writeEndElement();
			if (episodeId != null && episodeId.length() > 0)
			{
				out.writeStartElement("SeriesAttribute");
				out.writeAttribute("AttributeType", "EpisodeID");
				out.writeCharacters(episodeId);
				out.writeEndElement();
			}
			out.writeEndElement();
		}
	}
	
	/**
	 * A single stored episode string is returned directly; when several are stored, the first in
	 * iteration order is returned.
	 */
	private String episode(String programId)
	{
		HashTree episodes = (HashTree)references.get(EPISODES);
		if (episodes != null)
		{
			Object e = episodes.get(programId);
			if (e instanceof String)
			{
				return (String)e;
			}
			else if (e instanceof Iterable<?>)
			{
				for (String s : (Iterable<String>)e)
				{
					return s; // if there are many we grab the first
				}
			}
			return (String)episodes.get(programId);
		}
		return null;
	}
	
	/**
	 * When the Program element had no Program_language attribute, reference() stored the attribute
	 * name itself, so that placeholder maps to null. A missing table or entry also gives null
	 * through the caught exception.
	 */
	private Object language(String programId)
	{
		try
		{
			if (((HashTree)references.get(LANGUAGES)).get(programId).equals("Program_language"))
			{
				return null;
			}
			return ((HashTree)references.get(LANGUAGES)).get(programId);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Splits on runs of whitespace and returns null for null or blank input.
	 */
	private List<String> split(String in)
	{
		return split(in, "\\s+");
	}
	
	private static List<String> split(String in, String delim)
	{
		return (in == null || in.trim().length() < 1 || delim == null || delim.trim().length() < 1) ? null : Arrays.asList(in.trim().split(delim));
	}
	
	/**
	 * The HashSet constructor throws on a null list, and that is turned into a null result, which
	 * respace then turns into an empty set.
	 */
	private HashSet<String> hashset(List<String> list)
	{
		try
		{
			return new HashSet<String>(list);
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

}
