/*
 * Builds profiles from SAX callbacks on an XML-RPC reply. The text buffer is cleared at each
 * element start and end, so it holds only the innermost element's text. A closing name stores the
 * member's name, a closing typed element or bare value stores its value, and a closing member
 * applies the pair to the open struct or, inside a fault, to the message. A closing struct keeps
 * the profile only if it got a name.
 */
package com.garrobex.mobilegrid;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the profiles server's XML-RPC replies: iscanlist.getProfilesList (mode 0, an array of
 * structs name/platform/version/description) and iscanlist.getProfiles (mode 1, the same with the
 * profile's JSON in "data"). A fault's faultString becomes the latest message.
 */
public class ProfileXMLHandler extends DefaultHandler {

	private int m_iMode = 0;
	private final ArrayList<ProfileInfo> m_profiles = new ArrayList<ProfileInfo>();
	private String m_strLatestMessage = "";

	private final StringBuilder m_text = new StringBuilder();
	private String m_strMember = null;
	private String m_strValue = null;
	/**
	 * True once the current value has taken its text from a type element, so the closing value tag
	 * does not overwrite it with the whitespace around it.
	 */
	private boolean m_bTyped = false;
	private boolean m_bFault = false;
	private ProfileInfo m_current = null;

	public void setParsingMode(int iMode) {
		m_iMode = iMode;
	}

	public ArrayList<ProfileInfo> getProfileInfo() {
		return m_profiles;
	}

	public String getLatestMessage() {
		return m_strLatestMessage;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		m_text.setLength(0);
		if (name.equals("fault")) {
			m_bFault = true;
		} else if (name.equals("struct") && !m_bFault) {
			m_current = new ProfileInfo();
		} else if (name.equals("value")) {
			m_bTyped = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		m_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("name")) {
			m_strMember = m_text.toString();
		} else if (name.equals("string") || name.equals("int") || name.equals("i4")) {
			m_strValue = m_text.toString();
			m_bTyped = true;
		} else if (name.equals("value")) {
			// A value with no type element is a string in XML-RPC, and its own text is the value.
			if (!m_bTyped) m_strValue = m_text.toString();
			m_bTyped = true;
		} else if (name.equals("member")) {
			setMember(m_strMember, m_strValue);
			m_strMember = null;
		} else if (name.equals("struct") && m_current != null) {
			// Structs without a name member are dropped.
			if (m_current.getName() != null) m_profiles.add(m_current);
			m_current = null;
		}
		m_text.setLength(0);
	}

	private void setMember(String member, String value) {
		if (member == null || value == null) return;
		if (m_bFault) {
			if (member.equals("faultString")) m_strLatestMessage = value;
		} else if (m_current != null) {
			if (member.equals("name")) m_current.setName(value);
			else if (member.equals("platform")) m_current.setPlatform(value);
			else if (member.equals("version")) m_current.setVersion(value);
			else if (member.equals("description")) m_current.setDescription(value);
			else if (member.equals("data") && m_iMode == 1) m_current.setData(value);
		}
	}
}
