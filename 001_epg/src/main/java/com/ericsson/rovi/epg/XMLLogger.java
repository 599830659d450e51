/*
 * Writes an XML log made of sessions and events, with one shared instance doing all the writing.
 * log() opens a temporary .tmp file under LOG_DIR and starts a <log> root element. session() opens
 * a <session> element, and it stays open until end() closes it. event() first makes sure a file
 * and a session exist, then appends an <event> element. close() ends the session and the document,
 * closes both streams and renames the temporary file to a timestamped .xml name. After close(),
 * the next event starts a new temporary file.
 */
package com.ericsson.rovi.epg;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XMLLogger {

	public static final int TYPE_ALARM = 1;
	public static final int TYPE_ACTIVITY = 2;
	public static final int TYPE_LOG = 3;

	public static final int SEVERITY_WARN = 1;
	public static final int SEVERITY_MINOR = 2;
	public static final int SEVERITY_MAJOR = 3;
	public static final int SEVERITY_CRITICAL = 4;
	public static final int SEVERITY_INFO = 5;

	/**
	 * The pattern gives millisecond precision and a zone offset, and its time part contains
	 * colons; logname() strips those colons before using the text in a file name.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private static final File LOG_DIR = new File(RoviConstants.OUTPUT_DIR, "log");
	private static final String LOG_NAME = RoviConstants.XML_LOG_NAME;

	/**
	 * This is the shared instance, made by the first getXmlLogger call. The level methods below
	 * always write through it, not through the object they are called on.
	 */
	private static XMLLogger xmlLogger = null;

	public void log(String msg) {
		// An errcode of -1 means no errcode attribute is written, because event() only writes
		// codes that are zero or more.
		log(msg, -1);
	}

	public void log(String msg, int errcode) {
		// Plain log entries use TYPE_LOG with info severity and leave the file open.
		xmlLogger.event(TYPE_LOG, SEVERITY_INFO, msg, errcode, false);
	}

	public void info(String msg) {
		info(msg, -1);
	}

	public void info(String msg, int errcode) {
		// Activity info defaults to close = true, so each call finishes and renames the current
		// file, and the next event starts a new .tmp file.
		info(msg, errcode, true);
	}

	public void info(String msg, int errcode, boolean close) {
		xmlLogger.event(TYPE_ACTIVITY, SEVERITY_INFO, msg, errcode, close);
	}

	public void warn(String msg) {
		warn(msg, -1);
	}

	public void warn(String msg, int errcode) {
		// Warnings are alarms, and the file stays open after them.
		xmlLogger.event(TYPE_ALARM, SEVERITY_WARN, msg, errcode, false);
	}

	public void fail(String msg) {
		fail(msg, -1);
	}

	public void fail(String msg, int errcode) {
		// Failures are critical alarms, so event() adds trap="true", and they always close and
		// rename the file.
		xmlLogger.event(TYPE_ALARM, SEVERITY_CRITICAL, msg, errcode, true);
	}

	/**
	 * Only the first call's component and name are used; later calls return the existing instance
	 * and ignore their arguments.
	 */
	public static XMLLogger getXmlLogger(String component, String name) {
		if (xmlLogger == null) {
			xmlLogger = new XMLLogger(component, name);
		}
		return xmlLogger;
	}

	public static XMLLogger getXmlLogger() {
		if (xmlLogger == null) {
			xmlLogger = new XMLLogger();
		}
		return xmlLogger;
	}

	private XMLStreamWriter xsw;
	private FileOutputStream stream;

	private File logFile;

	private String component = "n/a";
	private String name = "n/a";
	/**
	 * Taken once from the JVM's user.name property and written on every session and event element.
	 */
	private String user = System.getProperty("user.name");
	/**
	 * Start time of the open <session> element; null means no session is open, and session() and
	 * end() use that as their flag.
	 */
	private Date session;

	public XMLLogger() {
	}

	public XMLLogger(String component, String name) {
		this();
		this.component = component;
		this.name = name;
	}

	public String date() {
		return DATE_FORMAT.format(new Date());
	}

	public String logname() {
		// For a time part such as 12:30:45.123, the colons are removed to give 123045.123, so the
		// result is LOG_NAME, an underscore, the stamp and ".xml".
		return String.format("%s_%s.xml", LOG_NAME, date().replaceAll(":", ""));
	}

	public String newline() {
		return String.format("%n");
	}

	/**
	 * end() runs first so the session element is closed before the document; when logFile is null
	 * there is nothing to finish and nothing happens.
	 */
	public void close() {
		end();

		if (logFile != null) {

			try {
				xsw.writeCharacters(newline());
				// writeEndDocument also closes any start tags still open, which here includes the
				// <log> root.
				xsw.writeEndDocument();
			} catch (XMLStreamException e1) {
				e1.printStackTrace();
			}

			try {
				xsw.flush();
				xsw.close();
			} catch (Exception e) {
				System.err.println(e);
			}

			try {
				stream.flush();
				stream.close();
			} catch (Exception e) {
				System.err.println(e);
			}

			// The final name is stamped with the time of closing, not the time the file was
			// opened.
			File outFile = new File(LOG_DIR, logname());

			// The rename is tried up to 10 times, one second apart, so about 10 seconds at most;
			// if every try fails, the file keeps its .tmp name.
			for (int i = 0; i < 10; ++i) {
				if (logFile.renameTo(outFile)) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}

			// Clearing logFile makes the next log() call create a new temporary file instead of
			// reusing the closed writer.
			logFile = null;

		}
	}

	public void end() {
		end(null);
	}

	/**
	 * Acts only while a session is open; clearing session means the next event opens a new
	 * <session> element.
	 */
	public void end(String source) {
		if (this.session != null) {
			try {
				if (source != null) {
					this.xsw.writeAttribute("source", source);
				}
				this.xsw.writeCharacters(newline());
				this.xsw.writeEndElement();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
			session = null;
		}
	}

	public void log() {
		// A new file is opened only when none is current or the current one can no longer be
		// written; the name is made unique with the current milliseconds.
		if ((logFile == null) || !logFile.canWrite()) {
			try {
				logFile = new File(LOG_DIR, LOG_NAME + "_" + System.currentTimeMillis() + ".tmp");

				// The directory is created before the stream is opened, and any file left with the
				// same name is removed first.
				LOG_DIR.mkdirs();
				logFile.delete();

				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				stream = new FileOutputStream(logFile);
				xsw = factory.createXMLStreamWriter(stream, "utf-8");

				xsw.writeStartDocument("utf-8", "1.0");
				xsw.writeCharacters(newline());
				xsw.writeStartElement("log");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void session(int type, String component, String name) {
		session(type, component, name, new Date());
	}

	/**
	 * log() runs first so the writer exists; if a session is already open, every argument is
	 * ignored and the existing session continues.
	 */
	public void session(int type, String component, String name, Date date) {
		log();

		if (session == null) {
			// The component and name stored here become the defaults for the shorter event()
			// overloads that omit them.
			this.component = component;
			this.name = name;
			session = date;
			try {
				xsw.writeCharacters(newline());
				xsw.writeStartElement("session");
				xsw.writeAttribute("type", Integer.toString(type));
				xsw.writeAttribute("component", component);
				xsw.writeAttribute("name", name);
				xsw.writeAttribute("user", user);
				xsw.writeAttribute("time", DATE_FORMAT.format(session));
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These overloads fill in component and name from the values saved by the constructor or by
	 * the last session() that opened a session.
	 */
	public void event(int type, int severity, String name) {
		event(type, severity, this.component, this.name, name, -1);
	}

	public void event(int type, int severity, String name, int errcode) {
		event(type, severity, this.component, this.name, name, errcode);
	}

	public void event(int type, int severity, String name, int errcode, boolean close) {
		event(type, severity, this.component, this.name, name, errcode, close);
	}

	public void event(int type, int severity, String component, String name, String msg) {
		event(type, severity, component, name, msg, -1);
	}

	public void event(int type, int severity, String component, String name, String msg, int errcode) {
		event(type, severity, component, name, msg, errcode, false);
	}

	public void event(int type, int severity, String component, String name, String msg, int errcode, boolean close) {
		// The same date is passed to session(), so a session opened by this event gets the event's
		// start time.
		Date date = new Date();
		try {
			session(type, component, name, date);
			xsw.writeCharacters(newline());
			xsw.writeStartElement("event");
			xsw.writeAttribute("type", Integer.toString(type));
			xsw.writeAttribute("severity", Integer.toString(severity));
			xsw.writeAttribute("component", component);
			xsw.writeAttribute("name", name);
			xsw.writeAttribute("user", user);
			xsw.writeAttribute("time", date());
			// Negative codes such as the -1 default are left out.
			if (errcode >= 0) {
				xsw.writeAttribute("errcode", Integer.toString(errcode));
			}
			if (severity == SEVERITY_CRITICAL) {
				xsw.writeAttribute("trap", Boolean.toString(true));
			}
			xsw.writeCharacters(msg);
			xsw.writeEndElement();

			// Closing happens only after the event element is finished, so the file ends with
			// complete markup.
			if (close) {
				close();
			}
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * StAX accepts attributes only right after a start tag, so this has to be called straight
	 * after session() opens a session, before any event is written.
	 */
	public void attribute(String name, String value) {
		if (session != null) {
			try {
				xsw.writeAttribute(name, value);
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}
	}

}
