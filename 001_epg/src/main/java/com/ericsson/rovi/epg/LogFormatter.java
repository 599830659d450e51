package com.ericsson.rovi.epg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * class LogFormatter
 * Formats a log record as one line (time, level, message), followed by the stack trace of a
 * thrown exception, if any.
 */
public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringWriter out = new StringWriter();
		out.write(String.format("%s %s %s%n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())),
				record.getLevel(), formatMessage(record)));
		if (record.getThrown() != null) {
			record.getThrown().printStackTrace(new PrintWriter(out));
		}
		return out.toString();
	}
}
