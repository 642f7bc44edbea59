/*
 * Builds the XML-RPC methodCall text for the settings request as six positional string params. The
 * version goes in as given. The email, password, partner, class name and API key follow in that
 * order, each Base64-encoded.
 */
package com.garrobex.serialdevicemanager.cih;

import com.garrobex.scanners.utils.Base64Coder;

public class CihTemplates {
	
	public static final String buildSettingsXml(String version, String email, String password, 
			String partner, String class_name, String api_key)
	{
		String xml = new String("");
		xml = xml.concat("<?xml version=\"1.0\"?>\n");
		xml += "<methodCall>\n";
		xml += "<methodName>iscanlist.getSettings</methodName>\n";
		xml += "<params>\n";
		// The version is inserted without escaping, so it must hold no XML markup characters; the
		// Base64 values below cannot contain any.
		xml += ("<param><value><string>" + version + "</string></value></param>\n");
		String base64;
		base64 = Base64Coder.encodeString(email);
		xml += "<param><value><string>" + base64 + "</string></value></param>\n";
		base64 = Base64Coder.encodeString(password);
		xml += "<param><value><string>" + base64 + "</string></value></param>\n";
		base64 = Base64Coder.encodeString(partner);
		xml += "<param><value><string>" + base64 + "</string></value></param>\n";
		base64 = Base64Coder.encodeString(class_name);
		xml += "<param><value><string>" + base64 + "</string></value></param>\n";
		base64 = Base64Coder.encodeString(api_key);
		xml += "<param><value><string>" + base64 + "</string></value></param>\n";
		xml += "</params>\n";
		xml += "</methodCall>\n";

		return xml;
	}
}
