package com.library.directed.android.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the XML form of the cDAS login reply,
 * &lt;Response&gt;&lt;Status&gt;&lt;Code&gt;51&lt;/Code&gt;&lt;Description&gt;SocketTimeout&lt;/Description&gt;&lt;/Status&gt;&lt;/Response&gt;.
 * Each parse puts a new cdasresponse holding Status/Code and Status/Description.
 */
public class MyHandler extends DefaultHandler {

	public static Cdasresponse cdasresponse;

	private boolean inStatus = false;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		cdasresponse = new Cdasresponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = elementName(localName, qName);
		if (name.equals("Status")) {
			inStatus = true;
		}
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = elementName(localName, qName);
		if (name.equals("Status")) {
			inStatus = false;
		} else if (inStatus && name.equals("Code")) {
			try {
				cdasresponse.code = Integer.parseInt(text.toString().trim());
			} catch (NumberFormatException e) {
				throw new SAXException("Code is not a number: " + text);
			}
		} else if (inStatus && name.equals("Description")) {
			cdasresponse.description = text.toString();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text may come in several pieces; they are joined until the element closes.
		text.append(ch, start, length);
	}

	/** The local name when the parser reports namespaces, else the qualified name. */
	private String elementName(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
