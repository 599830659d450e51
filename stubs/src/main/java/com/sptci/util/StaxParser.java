/*
 * Stand-in for the third-party StAX helper com.sptci.util.StaxParser, which no registry serves.
 * Only the members that the parsers call: a forward-only XMLStreamReader over a stream, with
 * moves to the next start element.
 */
package com.sptci.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class StaxParser {

	private static final XMLInputFactory FACTORY = XMLInputFactory.newInstance();

	protected XMLStreamReader reader;

	private InputStream stream;

	public StaxParser(InputStream stream) throws XMLStreamException {
		set(stream);
	}

	/** A new reader on a new stream. */
	public void set(InputStream stream) throws XMLStreamException {
		this.stream = stream;
		reader = FACTORY.createXMLStreamReader(stream);
	}

	/** Local name of the element the reader stands on, null when it stands on none. */
	public String localName() {
		return reader.hasName() ? reader.getLocalName() : null;
	}

	/** Moves on to the next start element; false at the end of the document. */
	public boolean nextElement() throws XMLStreamException {
		while (reader.hasNext()) {
			if (reader.next() == XMLStreamConstants.START_ELEMENT) {
				return true;
			}
		}
		return false;
	}

	/** Moves on to the next start element of that name; false at the end of the document. */
	public boolean skip(String name) throws XMLStreamException {
		while (nextElement()) {
			if (name.equals(reader.getLocalName())) {
				return true;
			}
		}
		return false;
	}

	/** Ends the reader and its stream. */
	public void close() throws XMLStreamException {
		reader.close();
		try {
			stream.close();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}
}
