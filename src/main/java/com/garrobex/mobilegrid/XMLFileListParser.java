/*
 * Parses the whole reply with DOM and then visits every struct element at any depth. Each struct's
 * member name/value pairs fill one ISLFile. lastCodeString carries over between calls: it is not
 * cleared when parse starts, so after a reply that has files and no faultString it still holds an
 * earlier reply's text.
 */
package com.garrobex.mobilegrid;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the getFileList reply: one ISLFile per struct {name, size, changes, date, md5, active}.
 * A reply without files (a fault or a plain string) gives an empty list; its text is kept as the
 * last code string.
 */
public class XMLFileListParser {
	private String lastCodeString = "";

	public List<ISLFile> parse(StringBuffer doc) {
		List<ISLFile> files = new ArrayList<ISLFile>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(doc.toString()))).getDocumentElement();
			NodeList structs = root.getElementsByTagName("struct");
			// A fault element anywhere in the reply drops every struct. The member loop still runs
			// first, so a faultString member sets the code string.
			boolean fault = root.getElementsByTagName("fault").getLength() > 0;
			for (int i = 0; i < structs.getLength(); i++) {
				ISLFile file = new ISLFile();
				NodeList members = ((Element) structs.item(i)).getElementsByTagName("member");
				for (int m = 0; m < members.getLength(); m++) {
					Element member = (Element) members.item(m);
					// A member without a name or value element throws at item(0).getTextContent(),
					// which ends in the catch below.
					String name = member.getElementsByTagName("name").item(0).getTextContent().trim();
					String value = member.getElementsByTagName("value").item(0).getTextContent().trim();
					if (name.equals("faultString")) lastCodeString = value;
					else if (name.equals("name")) file.setFilename(value);
					else if (name.equals("size")) file.setFilesize(Long.parseLong(value));
					else if (name.equals("changes")) file.setChanges(Integer.parseInt(value));
					else if (name.equals("date")) file.setModificationDate(value);
					else if (name.equals("md5")) file.md5 = value;
					else if (name.equals("active")) file.active = Integer.parseInt(value);
				}
				// Files are added struct by struct, so an exception in a later struct keeps the
				// ones already added.
				if (!fault) files.add(file);
			}
			// A reply with no struct gives its whole text, trimmed, as the code string; a reply
			// whose only value is a plain string gives that string.
			if (structs.getLength() == 0) lastCodeString = root.getTextContent().trim();
		} catch (Exception e) {
			MobileGrid.gLogger.putt("XMLFileListParser: %s\n", e.toString());
			// On malformed XML, or on a size, changes or active value that is not a number, the
			// raw reply becomes the code string.
			lastCodeString = doc.toString();
		}
		return files;
	}

	public String getLastCodeString() {
		return lastCodeString;
	}
}
