package com.library.directed.android.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that hands the text of PostalCodeNumber elements to a ZipParsedDataSet.
 */
public class Zipcodeparser extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean in_outertag = false;
	private boolean in_innertag = false;
	private boolean in_mytag = false;

	private ZipParsedDataSet myParsedExampleDataSet = new ZipParsedDataSet();

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public ZipParsedDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}

	// ===========================================================
	// Methods from SAX DefaultHandler
	// ===========================================================

	@Override
	public void startDocument() throws SAXException {
		// Each parse starts with a fresh data set, so getParsedData returns only the latest
		// document's result.
		this.myParsedExampleDataSet = new ZipParsedDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("Response")) {
			this.in_outertag = true;
			// zipcode is static and shared by every instance, so it is emptied when a Response
			// opens to drop entries from earlier parses.
			ZipParsedDataSet.zipcode.clear();
		}else if (localName.equals("Placemark")) {
			this.in_innertag = true;
		} else if (localName.equals("PostalCodeNumber")) {
			this.in_mytag = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException {
		if (localName.equals("Response")) {
			this.in_outertag = false;
		}else if (localName.equals("Placemark")) {
			this.in_innertag = false;
		} else if (localName.equals("PostalCodeNumber")) {
			// The flag is cleared on close so text after the element is ignored.
			this.in_mytag = false;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Only the PostalCodeNumber flag is checked. A parser may split one element's text across
		// several calls, and each piece is passed on separately.
		if(this.in_mytag){
			//get the zip code
			myParsedExampleDataSet.setExtractedString(new String(ch, start, length));
		}
	}
}
