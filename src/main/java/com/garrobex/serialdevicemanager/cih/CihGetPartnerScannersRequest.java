/*
 * Builds a settings XML-RPC call from account and partner values and wraps it in a POST string
 * request whose callbacks report to the caller's listener under code 12. The constructor only
 * builds stringRequest and nothing here queues it. On a reply, parseCihResponse takes the first
 * value as the status message. When that message is exactly OK, it reads the second value as a
 * flat JSON object into a name-to-string map.
 */
package com.garrobex.serialdevicemanager.cih;

import android.util.JsonReader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.StringReader;
import java.util.HashMap;

public class CihGetPartnerScannersRequest extends CihBasicRequest {
	/**
	 * Replaced on each OK reply; it stays null until one arrives.
	 */
	private ParseJSON jsonParser = null;
	public CihGetPartnerScannersRequest (String email, String password, 
			String partner, String device_type, String partner_key,
			final CihResponseListener listener) 
	{
		// The version is fixed at 2.0 here, and CihTemplates Base64-encodes the other five values.
		String data = CihTemplates.buildSettingsXml("2.0", email, password, partner, device_type, partner_key);
		this.listener = listener;
		stringRequest = new CustomBodyStringRequest("https://service.example/upload_scanlist.php", data, 
			new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	SdmHandler.gLogger.putt("XML response from CIH:\n%s\n", response);
					String message = parseCihResponse(response);
			        // Success is a case-insensitive match on the message, so the empty message
			        // returned for a reply with no params reports failure.
			        listener.onResponse(12, message.equalsIgnoreCase("OK"), message);
			    }
			}, 
			new Response.ErrorListener() {
			    @Override
				public void onErrorResponse(VolleyError error) {
			    	SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
			        // Only the error text reaches the listener, under the same code 12 used for
			        // replies.
			        listener.onErrorResponse(12, error.getLocalizedMessage());
			    }
			});
	}
	private void parseJson(String data) {
		jsonParser = new ParseJSON();
		jsonParser.parse(data);
	}
    protected String parseCihResponse(String response)
    {
        String messageText = "";
    	SdmHandler.gLogger.putt("CihGetPartnerScannersRequest.parseCihResponse\n");

    	XMLRPCParser xmlrpcParser = XMLRPCParser.parse(response);
    	int nparams = xmlrpcParser.getParamCount();
    	
    	for (int i = 0; i < nparams; i++) {
    		SdmHandler.gLogger.putt("param%d: %s\n", i, xmlrpcParser.getParamType(i));
    	}
    	// With no params, the empty message is returned and no JSON is read.
    	if (nparams > 0) {
    		// Example: a first param that is the array ["OK", "{\"a\":\"1\"}"] gives the message
    		// OK and parses item 1 as JSON.
    		if (xmlrpcParser.getParamType(0).equalsIgnoreCase("array")) {
    			int arraySize = xmlrpcParser.getArraySize(0);
    			SdmHandler.gLogger.putt("array size %d\n", arraySize);
    			messageText = xmlrpcParser.getArrayItem(0,0);
    			if (messageText.contentEquals("OK")) {
    				parseJson(xmlrpcParser.getArrayItem(0,1));
    			}
    		}
    		else {
    			// A scalar first param is the message itself, and on OK the JSON is in the second
    			// param.
    			messageText = (String)xmlrpcParser.getParamValue(0);
        		if (messageText.contentEquals("OK")) {
        			parseJson((String)xmlrpcParser.getParamValue(1));
        		}        		
    		}
    	}
    	return messageText;
    }
    
    private class ParseJSON {
    	private HashMap<String, String> values = new HashMap<String, String>();

    	public void parse(String data) {
        	SdmHandler.gLogger.putt("CihGetPartnerScannersRequest parse JSON: %s\n", data);
        	StringReader reader = new StringReader(data);
    		JsonReader jreader = new JsonReader(reader);
    		try {
    			// Only one top-level object is read; a repeated property name keeps its last
    			// value.
    			jreader.beginObject();
    			while (jreader.hasNext()) {
					String propName = jreader.nextName();
					String propValue;
					try {
						// JsonReader's nextString also accepts numbers and returns their text, so
						// numbers are kept as strings.
						propValue = jreader.nextString();
					} catch (java.lang.IllegalStateException e) {
						// not a string value, try reading it as a boolean
						SdmHandler.gLogger.putt("CihGetPartnerScannersRequest IllegalStateException:\n%s\n", e.getMessage());
						propValue = null;
						Boolean boolean1 = null;
						try {
							boolean1 = jreader.nextBoolean();
						} catch (java.lang.IllegalStateException ex) {
							// Nulls, objects and arrays fail both reads and are skipped, which
							// leaves propValue null so the property is dropped.
							jreader.skipValue();
							
						} 
						if (boolean1 != null) {
							propValue =  String.valueOf(boolean1);		    				
						}
	        	}
				if (propValue != null) {
					values.put(propName,propValue);
				}
    			}
    			jreader.endObject();
    		} catch (java.io.IOException e) {
    			// On malformed JSON, the properties read before the error stay in values.
    			e.printStackTrace();
    		}

    	}
    }

}
