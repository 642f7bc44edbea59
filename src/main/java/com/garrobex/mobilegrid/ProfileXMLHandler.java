// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

public class ProfileXMLHandler extends DefaultHandler {

	public void setParsingMode(int iMode) {
		throw new UnsupportedOperationException("scaffold");
	}

	public ArrayList<ProfileInfo> getProfileInfo() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getLatestMessage() {
		throw new UnsupportedOperationException("scaffold");
	}
}
