/*
 * Reads an XML reply with SAX into one TwitLongerResponse. parseResponse registers this object as
 * both content handler and entity resolver. The callbacks keep a stack of lowercased tag names and
 * a depth counter, so characters knows where each piece of text sits. Text directly inside a
 * depth-2 "error" element becomes errorMessage, and id, link, short and content text at depth 3
 * fill their fields. Depth and stack are not reset between parses, so each parse needs a new
 * instance.
 */
package com.handmark.services.twitLonger;

import com.handmark.utils.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class TwitLongerResponseParser extends DefaultHandler {
	private TwitLongerResponse response;
	private boolean mIsStartElem = false;
	/**
	 * Holds the open tag names, where index = depth - 1; in <a><b><id>x</id></b></a> the text x
	 * arrives at depth 3 with tags [a, b, id].
	 */
	private List<String> mTags = new ArrayList<String>();
	private int mLevel = 0;

	public TwitLongerResponse parseResponse(InputStream iStream)
			throws IOException {

		response = new TwitLongerResponse();
		InputSource inputSource = null;

		try {
			inputSource = new InputSource(iStream);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			xr.setEntityResolver(this);
			xr.parse(inputSource);
		} catch (SAXException saxe) {
			saxe.printStackTrace();
			response.errorMessage = saxe.toString();
		} catch (ParserConfigurationException e) {
			// A parser setup failure is only printed; errorMessage stays null, so callers get
			// empty content and no error.
			e.printStackTrace();
		} finally {
			// The stream is closed even when parsing fails. Parse errors are printed and reported in
			// errorMessage, and the fields read so far are returned.
			Helper.closeStream(iStream);
		}

		return response;
	}

	// External entities are never loaded; they resolve to empty content
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	// SAX method
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The qualified name is used unless it is empty, in which case the local name is used;
		// trimming and lowercasing make tag matches case-insensitive.
		String qName = name.trim().toLowerCase();
		String localLower = localName.trim().toLowerCase();
		String tagName = qName;

		if (qName.equals("")) {
			tagName = localLower;
		}

		mIsStartElem = true;
		++mLevel;
		mTags.add(tagName);

		super.startElement(uri, localLower, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		mIsStartElem = false;
		--mLevel;
		mTags.remove(mLevel);
		super.endElement(uri, localName, name);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String phrase = new String(ch, start, length);

		// Text counts only while no end tag has followed the last start tag, so text between
		// sibling elements is skipped.
		if (mIsStartElem) {
			if(mLevel == 2 && mTags.get(1).equals("error")){
				response.errorMessage = phrase;
			}
			
			if (mLevel == 3) {
				String tag = mTags.get(2);

				if (tag.equals("id")) {
					response.id = phrase;
				} else if (tag.equals("link")) {
					response.url = phrase;
				} else if (tag.equals("short")) {
					response.shortUrl = phrase;
				} else if (tag.equals("content")) {
					// Content is appended because SAX may split one text node across several
					// calls; the other fields keep only the last chunk.
					response.content += phrase;
				}
			}
		}
		super.characters(ch, start, length);
	}
}
