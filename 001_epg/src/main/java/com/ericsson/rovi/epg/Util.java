/*
 * Helpers for writing output: parsing date text, formatting times and flags, looking up field
 * values in an overrides file and a defaults file, and writing XML elements through a StAX writer.
 * The element overloads all end in one private writer that truncates text to a maximum length and
 * drops empty text, while the public ones add occurrence limits and filling with defaults. Every
 * String path resolves its value through value(), so an override for an element name replaces
 * whatever the caller passed. The three Properties fields are loaded when the class initializes,
 * from file paths held in the constants class.
 */
package com.ericsson.rovi.epg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Covers the unchecked List and Set casts in the element(Object) dispatch.
 */
@SuppressWarnings("unchecked")


public class Util {  	
	
	/**
	 * The date() method tries these shared formatters in declaration order, and str(Date) formats
	 * with the first.
	 */
	public static final SimpleDateFormat YYYY_MM_DDTHH_MM_SS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final SimpleDateFormat YYYY_MM_DDTHH_MM = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	public static final SimpleDateFormat YYYYMMDDTHH_MM = new SimpleDateFormat("yyyyMMdd'T'HH:mm");
	public static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Returns null when the path is null or empty, when the file can't be read, or when opening it
	 * fails; a failure is printed and not thrown.
	 */
	public static Properties getProperties(String filepath) {		
		Properties result = null;
		if (filepath != null && filepath.length() > 0) {
			File file = new File(filepath);
			if (file.canRead()) {				
				try (FileInputStream in = new FileInputStream(file)) {
					result = new Properties();
					result.load(in);
				} catch (FileNotFoundException e) {
					System.err.println("Configuration file not found: " + filepath + " - ignored");
				} catch (IOException e) {
					System.err.println("Configuration file IO error: " + filepath + " - ignored");
				}
			}
		}
		System.out.println("getProperties(" + filepath + ")=" + result);
		return result;
	}
	/**
	 * Each field is null when its configured path is empty, so value() and heTimeZone() check for
	 * null before reading.
	 */
	public final static Properties defaults = getProperties(RoviConstants.DEFAULTS_FILE);
	public final static Properties overrides = getProperties(RoviConstants.OVERRIDES_FILE);
	public final static Properties hetimezones = getProperties(RoviConstants.HEADEND_ID_TIMEZONE_FILE);		

	/**
	 * Pads to two digits: 7 gives "07", while 10 and above are returned as they are.
	 */
	public static String nn(int i) {
		return i < 10 ? "0" + i : "" + i;
	}
	
	public static String hhmm(int hh,int mm) {
		return nn(hh) + nn(mm);		
	}

	/**
	 * Seconds are dropped: 3725 gives hours 1 and minutes 125 / 60 = 2, so "0102".
	 */
	public static String hhmm(int sec) {
		return hhmm(sec / 3600, (sec % 3600) / 60);
	}
	
	public static String hhmm(String sec) {
		return hhmm(Integer.parseInt(sec));
	}

	public static String hhmmss(int hh,int mm,int ss) {
		return nn(hh) + nn(mm) + nn(ss);		
	}

	/**
	 * 3725 gives 1 hour, 2 minutes and 3725 % 60 = 5 seconds, so "010205".
	 */
	public static String hhmmss(int sec) {
		return hhmmss(sec / 3600, (sec % 3600) / 60, sec % 60);
	}
	
	public static String hhmmss(String sec) {
		return hhmmss(Integer.parseInt(sec));
	}

	/**
	 * Returns "Y" or null, never "N", so an element fed from it is omitted unless a minimum forces
	 * it.
	 */
	public static String yn(String value) {
		return value != null && value.length() > 0 ? "Y" : null;  
	}

	public static String yn(String value,String testval) {
		return value != null && value.length() > 0 && value.equals(testval) ? "Y" : null;  
	}
	public static String yn(Object o) {
		return (o != null) ? "Y" : "N";  		
	}

	public static String str(Object o) {
		return (o == null) ? null : o.toString();  
	}
	
	public static String str(Date d) {
		return (d == null) ? null : YYYY_MM_DDTHH_MM_SS.format(d);  
	}

	/**
	 * A date-only calendar gets "T00:00:00" appended so it matches the date-time form of
	 * str(Date).
	 */
	public static String str(XMLGregorianCalendar d) {
		if (d != null && DatatypeConstants.DATE == d.getXMLSchemaType()) {			
			return d.toString() + "T00:00:00";  
		}		
		return (d == null) ? null : d.toString();  
	}

	/**
	 * val is placed inside the regex as it stands, so any regex characters in it keep their
	 * meaning; two nulls give true, and one null gives false.
	 */
	public static boolean contains(String s,String val) {
		if (s != null) {
			if (val != null) {
				return Util.match(s, ".*" + val + ".*");
			}
		}
		else if (val == null) {
			return true;
		}
		return false;  
	}	
	
	public static Date date(String string) {
		Date date = null;
		if (string != null) {
			// Formats are tried in this order. A parse succeeds on a matching prefix and ignores
			// trailing text, so the format with seconds is tried before the one without.
			date = parseDate(string, YYYY_MM_DDTHH_MM_SS);
			if (date == null) {
				date = parseDate(string, YYYY_MM_DDTHH_MM);
			}
			if (date == null) {
				date = parseDate(string, YYYYMMDDTHH_MM);
			}			
			if (date == null) {
				date = parseDate(string, YYYYMMDD);
			}			
		}
		return date;
	}

	/**
	 * Precedence is override property, then a non-empty caller value, then the defaults property;
	 * for example, a caller value "X" with an override of "Y" gives "Y".
	 */
	public static String value(String name,String value) {
		String val = overrides != null ? overrides.getProperty(name) : null;
		if (val == null) {
			val = (value != null && value.length() > 0) ? value : defaults != null ? defaults.getProperty(name) : null;		
		}
		return val;		
	}
	
	public static String heTimeZone(String headendId) {
		return hetimezones != null ? hetimezones.getProperty(headendId) : null;
	}
	/**
	 * Dispatches on runtime type; a null goes to the String overload so minimums still apply, and
	 * any other type writes nothing.
	 */
	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			Object o,
			String defaultVal) throws XMLStreamException {
		
		if (o == null) {
			element(xtw, name, minOcc, maxOcc, maxLen, (String) o, defaultVal);
		}
		else if (o instanceof String) {
			element(xtw, name, minOcc, maxOcc, maxLen, (String) o, defaultVal);
		}
		else if (o instanceof List) {
			element(xtw, name, minOcc, maxOcc, maxLen, (List<String>) o, defaultVal);
		}
		else if (o instanceof Set) {
			element(xtw, name, minOcc, maxOcc, maxLen, (Set<String>) o, defaultVal);
		}
		else if (o instanceof Date) {
			element(xtw, name, minOcc, maxOcc, maxLen, (Date) o, defaultVal);
		}
	}
	/**
	 * A maxOcc of 0 means no limit, and null or empty entries are skipped without counting. With
	 * minOcc 2 and a set holding only "a", "a" is written and then one filler from value(name,
	 * null) or defaultVal.
	 */
	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			Set<String> values,
			String defaultVal) throws XMLStreamException {
		
		int cnt = 0;
		if (values != null) {
			for (String v : values) {
				if (v != null && !v.isEmpty()) {
					if (maxOcc != 0 && cnt >= maxOcc) {
						break;
					} 
					Util.element(xtw, name, maxLen, v);
					cnt++;
				}
			}
		}
		while (cnt < minOcc) {
			String value = Util.value(name, null);
			if (value == null || value.isEmpty()) {
				value = defaultVal;
			} 
			// If the filler is still null or empty nothing is written, but cnt still rises, so the
			// loop always ends.
			Util.element(xtw, name, maxLen, value);
			cnt++;
		}		
	}

	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			List<String> values,
			String defaultVal) throws XMLStreamException {
		
		int cnt = 0;
		if (values != null) {
			// Here the maxOcc limit is checked in the loop condition instead of with a break, with
			// the same effect.
			for (int i = 0; i < values.size() && ( maxOcc == 0 || cnt < maxOcc) ; i++) {
				String value = values.get(i);
				if (value != null && !value.isEmpty()) {
					Util.element(xtw, name, maxLen, value);
					cnt++;
				}
			}
		}
		while (cnt < minOcc) {
			String value = Util.value(name, null);
			if (value == null || value.isEmpty()) {
				value = defaultVal;
			} 
			Util.element(xtw, name, maxLen, value);
			cnt++;
		}		
	}	

	/**
	 * Writes the text without trimming or length checks, even when it is empty.
	 */
	public static void element(XMLStreamWriter xtw,String name,String val) throws XMLStreamException {
		xtw.writeStartElement(name);
		xtw.writeCharacters(val);
		xtw.writeEndElement();		
	}
	
	/**
	 * minOcc, maxOcc and defaultVal are not used; digits are cut from the right, so 12345 with
	 * maxLen 3 gives "123".
	 */
	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			int value,
			String defaultVal) throws XMLStreamException {		
		String val = Integer.toString(value);
		if (maxLen > 0 && val.length() > maxLen) {
			val = val.substring(0, maxLen);
		}
		
		Util.element(xtw,name, val);
	}

	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			boolean value,
			String defaultVal) throws XMLStreamException {		
		
		// False becomes null, so the element appears only through an override, a defaults property
		// or a minimum.
		Util.element(xtw, name, minOcc, maxOcc, maxLen, (value) ? "Y" : null, defaultVal);
	}

	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			String value,
			String defaultVal) throws XMLStreamException {
		
		// maxOcc is not used; a found value is written minOcc times, or once when minOcc is 0 or
		// 1, and with no value and minOcc 0 nothing is written.
		String val = Util.value(name, value);
		if (val != null) {
			Util.element(xtw, name, maxLen, val);
			for (int i = 1; i < minOcc; i++) {
				Util.element(xtw, name, maxLen, val);
			}			
		} 
		else if (minOcc > 0) {
			
			val = defaultVal;
			Util.element(xtw, name, maxLen, val);
			for (int i = 1; i < minOcc; i++) {
				Util.element(xtw, name, maxLen, val);
			}			
		}
	}

	private static void element(XMLStreamWriter xtw,
			String name, 
			int maxLen,
			String value) throws XMLStreamException {

		// Null becomes empty, and empty text is never written, so this overload produces no empty
		// elements.
		String val = value == null ? "" : value;
		int len = val.length();
		if (maxLen > 0 && len > maxLen) {
			val = val.substring(0, maxLen);
			len = maxLen;
		}
		if (len > 0) {
			Util.element(xtw, name, val);
		}		
	}

	public static void element(XMLStreamWriter xtw,
			String name, 
			int minOcc,
			int maxOcc,
			int maxLen,
			Date value,
			String defaultVal) throws XMLStreamException {
		
		// Dates are written in the yyyy-MM-dd'T'HH:mm:ss form through str(Date).
		Util.element(xtw, name, minOcc, maxOcc, maxLen, str(value), defaultVal);
	}
	public static boolean match(String s, String exp) {
		boolean result = false;
		if (s != null) {
			// String.matches needs the whole string to match, not a part of it.
			if (exp != null && s.matches(exp)) {
				result = true;
			}
		}
		else if (exp == null) {
			result = true;
		}		
		return result;
	}
	
	public static Date parseDate(String dateString, String format ) {
		// Builds a new formatter on every call instead of reusing a shared one.
		return parseDate(dateString, new SimpleDateFormat(format));
	}

	public static Date parseDate(String dateString, SimpleDateFormat format ) {
		if (dateString == null || dateString.length() < 1)
			return null;
		// Parsing with a ParsePosition returns null on failure instead of throwing, and stops
		// after the longest prefix it can match.
		return format.parse(dateString, new ParsePosition(0));
	}
}
