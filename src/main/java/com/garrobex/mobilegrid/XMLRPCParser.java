/*
 * Walks a methodResponse with DOM, but only through direct element children. child, next and first
 * skip text nodes, so whitespace between tags does no harm. parse fills two parallel lists with
 * one entry per param, and each getter reads them by the same index. An array param is stored as a
 * List<String> and any other param as a String.
 */
package com.garrobex.mobilegrid;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML-RPC methodResponse: its params in order, each a scalar (the text) or an array (the
 * texts of its items). A fault gives one string param, its faultString. Unreadable XML gives none.
 */
public class XMLRPCParser {
	/**
	 * add() appends to both lists every time, so index i names the same param in each.
	 */
	private final List<String> types = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public static XMLRPCParser parse(String xml) {
		XMLRPCParser parser = new XMLRPCParser();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// Only a fault element directly under the root counts; a nested one is ignored.
			Element fault = child(root, "fault");
			if (fault != null) {
				// If the fault value has no struct, child() returns null from here on, so no
				// member is found and the parser has zero params.
				Element struct = child(child(fault, "value"), "struct");
				for (Element m = child(struct, "member"); m != null; m = next(m, "member"))
					if ("faultString".equals(child(m, "name").getTextContent().trim()))
						parser.add(child(m, "value"));
				return parser;
			}
			// A reply without params leaves p null, and the parser ends with zero params.
			for (Element p = child(child(root, "params"), "param"); p != null; p = next(p, "param"))
				parser.add(child(p, "value"));
		} catch (Exception e) {
			// Any exception, for example a member without a name, keeps the params added before
			// it.
			MobileGrid.gLogger.putt("XMLRPCParser: %s\n", e.toString());
		}
		return parser;
	}

	private void add(Element value) {
		// Any element child, whatever its name, is the type tag. <value><int>5</int></value> gives
		// type "int" and value "5". A bare <value>abc</value> has no element child, so it gives
		// type "string" and value "abc".
		Element typed = child(value, null);
		String type = typed == null ? "string" : typed.getTagName();
		if (type.equals("array")) {
			List<String> items = new ArrayList<String>();
			// Each item's text is kept untrimmed, and the type tag of each item is dropped.
			for (Element v = child(child(typed, "data"), "value"); v != null; v = next(v, "value"))
				items.add(v.getTextContent());
			values.add(items);
		} else {
			values.add(value.getTextContent());
		}
		types.add(type);
	}

	private static Element child(Element e, String name) {
		// The null guard lets lookups chain through missing elements, as in child(child(root,
		// "params"), "param").
		if (e == null) return null;
		return first(e.getFirstChild(), name);
	}

	/**
	 * There is no null guard here; callers only pass the non-null element of the current loop
	 * step.
	 */
	private static Element next(Element e, String name) {
		return first(e.getNextSibling(), name);
	}

	/**
	 * A null name matches the first element of any tag.
	 */
	private static Element first(Node n, String name) {
		for (; n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
				return (Element) n;
		return null;
	}

	public int getParamsNum() {
		return values.size();
	}

	public String getParamType(int index) {
		return types.get(index);
	}

	public int getParamArraySize(int index) {
		// Valid only for an index whose type is "array"; a scalar's value is a String, and the
		// cast to List fails.
		return ((List<?>) values.get(index)).size();
	}

	public String getParamArrayValue(int index, int item) {
		return (String) ((List<?>) values.get(index)).get(item);
	}

	public Object getParamValue(int index) {
		return values.get(index);
	}
}
