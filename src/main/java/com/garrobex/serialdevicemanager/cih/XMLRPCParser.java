/*
 * Flattens an XML-RPC reply into an ordered list of params, each with a type and either one text
 * value or a list of item strings. parse walks the pull-parser events once. A param or member
 * start tag appends a param, and the first value tag under it creates a value typed string. An
 * array tag then switches that value to a list. Text is taken only while the getValue flag is on,
 * and it always goes to the last param; the public getters read the list by index.
 */
package com.garrobex.serialdevicemanager.cih;

import android.text.TextUtils;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class XMLRPCParser {
	protected XMLParams params = new XMLParams();
	public XMLRPCParser() {
		
	}
	/**
	 * Example: <param><value><string>OK</string></value></param> gives one param of type string
	 * with value OK, while
	 * <param><value><array><data><value><string>OK</string></value><value><string>X</string></value></data></array></value></param>
	 * gives an array param with items OK and X.
	 */
	public static XMLRPCParser parse (String xml)
	{
		XMLRPCParser parser = new XMLRPCParser();
		try {
			org.xmlpull.v1.XmlPullParser xmlParser = createParser(xml);
			// Marks that the next text event belongs to the last param. It is cleared after one
			// text event, at a closing string tag or at a member tag.
			boolean getValue = false;
			// Each pass handles the current event and then advances; the initial START_DOCUMENT
			// event matches no branch.
			while (xmlParser.getEventType() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == org.xmlpull.v1.XmlPullParser.END_TAG) {
					String name = xmlParser.getName();
					SdmHandler.gLogger.putt("end tag found %s\n", name);
					// Clearing the flag here keeps whitespace after an empty string element from
					// being taken as its value.
					if (name.contentEquals("string")) {
						getValue = false;
					}
				} else {
					if (xmlParser.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG) {

						String name = xmlParser.getName();
						if (name.contentEquals("param")) {
							parser.params.addParam();
						}
						if (name.contentEquals("value")) {
							// the first value tag of a param creates its value
							if (parser.params.getParamCount() > 0
									&& parser.params.getLastParam().hasValue() == false) {
								parser.params.getLastParam().createValue();
								parser.params.getLastParam().setType("string");
								// Whitespace between a value tag and a nested tag is stored first,
								// then overwritten by the string text or dropped when an array tag
								// replaces the value with a list.
								getValue = true;
							}
						}
						// A member opens a new param and clears the flag, so the member's name
						// text is not kept; its value tag then creates the value as above.
						if (name.contentEquals("member")) {
							SdmHandler.gLogger.putt("found tag MEMBER\n");
							parser.params.addParam();
							getValue = false;
						}
						if (name.contentEquals("array")) {
							// setType("array") replaces any text already stored with a new empty
							// list.
							parser.params.getLastParam().setType("array");
						}
						if (name.contentEquals("string")) {
							SdmHandler.gLogger.putt("found tag STRING\n");
							// After a value tag the type is already string, so it stays string;
							// inside an array it stays array and the text becomes an item.
							if (parser.params.getLastParam().getType() == null) {
								parser.params.getLastParam().setType("string");
							}
							getValue = true;
						}
						if (name.contentEquals("int")) {
							SdmHandler.gLogger.putt("found tag INT\n");
							if (parser.params.getLastParam().getType() == null) {
								// For the same reason, an int inside a value is typed string and
								// its digits are kept as text.
								parser.params.getLastParam().setType("int");
							}
							getValue = true;

						}
						String attrs = "";
						int acount = xmlParser.getAttributeCount();
						for (int index = 0; index < acount; index++) {
							attrs += xmlParser.getAttributeName(index);
							attrs += " = ";
							attrs += xmlParser.getAttributeValue(index);
							attrs += ", ";

						}
						if (TextUtils.isEmpty(attrs)) {

						} else {
							/*
							 * get attributes here if need to do something with
							 * them
							 */
						}
					} else {
						if (getValue) {
							if (xmlParser.getEventType() == org.xmlpull.v1.XmlPullParser.TEXT) {
								SdmHandler.gLogger.putt(
										"get text for last param: %s\n",
										parser.params.getLastParam().getType());
								// Array params gain each captured text as a new item, while other
								// types keep only the latest text.
								if (parser.params.getLastParam().getType().equalsIgnoreCase("array")) {
									parser.params.getLastParam().addItem(xmlParser.getText());
								} else {
									SdmHandler.gLogger.putt("new text: %s\n", xmlParser.getText());
									parser.params.getLastParam().setValue(xmlParser.getText());
								}
								// One text event per flag: further text is ignored until another
								// value, string or int tag sets it again.
								getValue = false;
							}
						}
					}
				}

				xmlParser.next();

			}
		} catch (XmlPullParserException e) {
			// On malformed XML or a read error, the params gathered so far are returned, so the
			// result may be partial but is never null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parser;
	}

	private static org.xmlpull.v1.XmlPullParser createParser(String input)
			throws XmlPullParserException {
		org.xmlpull.v1.XmlPullParserFactory factory;

		factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		// With namespaces on, getName returns local names, so prefixed tags still match.
		factory.setNamespaceAware(true);
		org.xmlpull.v1.XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new java.io.StringReader(input));

		return xpp;
	}
	
	/**
	 * Returns the text of a string param, or null for other types or an index past the end.
	 */
	public Object getParamValue(int index)
	{
		return params.getParamValue(index);
	}
	public String getParamType(int index)
	{
		return params.getParamType(index);
	}
	public int getParamCount()
	{
		return params.getParamCount();
	}
	/**
	 * Returns null only when pindex is past the end; a non-array param or an out-of-range aindex
	 * throws.
	 */
	public String getArrayItem(int pindex, int aindex)
	{
		return params.getArrayItem(pindex, aindex);
	}
	public int getArraySize(int pindex)
	{
		return params.getArraySize(pindex);
	}
	
	/**
	 * Holds a String for scalar types, or an ArrayList of item strings once the type is array; the
	 * type is null until setType is called.
	 */
	private class XMLValue
	{
		private Object value;
		private String type;
		
	    /**
	     * Valid only after setType("array"); otherwise the cast fails.
	     */
	    protected void addItem(String value) {
			((ArrayList<String>)this.value).add(value);
		}
		protected void setType(String type) {
			this.type = type;
			if (type.equalsIgnoreCase("array")) {
				value = new ArrayList<String>();
			}			
			
		}
		protected void setValue(String value) {
			this.value = new String(value);
			
		}
		protected String getItem(int index) {
			return ((ArrayList<String>)value).get(index);
		}
		/**
		 * Types other than string and integer, array included, give null.
		 */
		protected Object getValue() {
			if (type.contentEquals("string")) {
				return value;
			}
			else if (type.contentEquals("integer")) {
				return value;
			}
			else
			{
				return null;
			}
		}
		protected int getItemCount() {
			return ((ArrayList<String>)value).size();
		}
		public String getType() {
			return type;
		}
	}

	/**
	 * value stays null until createValue is called, and every other method dereferences it, so
	 * createValue must come first.
	 */
	private class XMLParam
	{
		protected XMLValue value = null;
		
		protected void createValue() {
			value = new XMLValue();
		}

		protected void setType(String type) {
			value.setType(type);
		}

		protected void setValue(String value) {
			this.value.setValue(value);
			
		}

		protected Object getValue() {
			return value.getValue();
		}
		protected boolean hasValue() {
			return value != null;
		}
		protected String getItem(int index) {
			return value.getItem(index);
		}
		protected int getItemCount() {
			return value.getItemCount();
		}
		protected String getType() {
			return value.getType();
		}

		protected void addItem(String text) {
			value.addItem(text);
		}
	}
	
	/**
	 * Params in document order: index i in the getters is the i-th param or member start tag seen.
	 */
	private class XMLParams
	{
		protected ArrayList<XMLParam> params = new ArrayList<XMLParam>();

		protected void addParam() {
			params.add(new XMLParam());
		}
		
		/**
		 * A param must have been added first, because on an empty list get(-1) throws.
		 */
		protected XMLParam getLastParam() {
			return params.get(params.size()-1); 
		}
		protected int getParamCount() {
			return params.size();
		}
		/**
		 * Returns -1 for an index past the end, which keeps it apart from an empty array of size
		 * 0.
		 */
		protected int getArraySize(int pindex) {
			
			if (pindex < params.size()) {
				return params.get(pindex).getItemCount();
			}
			return 	-1;
		}
		protected String getParamType(int pindex) {
			if (pindex < params.size()) {
				return params.get(pindex).getType();
			}
			return 	null;
		}
		protected Object getParamValue(int pindex) {
			if (pindex < params.size()) {
				return params.get(pindex).getValue();
			}
			return 	null;
		}
		protected String getArrayItem(int pindex, int aindex) {
			if (pindex < params.size()) {
				return params.get(pindex).getItem(aindex);
			}
			return 	null;
		}
	}
}
