package com.jalbemex.frm.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Small DOM helpers for the server's XML answers. */
public class XmlHelper {
	/** Parses the text, skipping anything before the first '<', and returns the root element. */
	public static Element parseRoot(String xml) {
		// Text before the first tag, such as a byte-order mark, would otherwise make the parser
		// fail. A null xml throws here, before the try.
		int i = xml.indexOf('<');
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(i > 0 ? xml.substring(i) : xml)))
					.getDocumentElement();
		} catch (Exception e) {
			// Parse failures come out as an unchecked exception, never as a null root.
			throw new IllegalArgumentException(e);
		}
	}

	/** Text of the first descendant named tag, or "" when there is none. */
	public static String getString(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return "";
		String text = nodes.item(0).getTextContent();
		return text == null ? "" : text.trim();
	}

	public static int getInt(Element element, String tag) {
		String s = getString(element, tag);
		// A present but non-numeric value throws NumberFormatException. Only a missing or blank
		// value maps to 0.
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	public static float getFloat(Element element, String tag) {
		String s = getString(element, tag);
		return s.length() == 0 ? 0 : Float.parseFloat(s);
	}

	/** Text between <tag> and </tag>, or "" when absent. */
	public static String getTagValue(String text, String tag) {
		int i = text.indexOf("<" + tag + ">");
		int j = text.indexOf("</" + tag + ">");
		// This matches only the bare tag without attributes, and only the first occurrence of
		// each: "<a>1</a>" with tag "a" gives "1". A closing tag before the opening one gives "".
		if (i < 0 || j < i)
			return "";
		return text.substring(i + tag.length() + 2, j);
	}
}
