/*
 * StringRequest that POSTs a fixed XML text, declares an XML content type and adds an Accept
 * header for XML. Decoding the reply to a String and delivering it are left to StringRequest.
 */
package com.garrobex.serialdevicemanager.cih;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomBodyStringRequest extends StringRequest {
	private String body;
	
	public CustomBodyStringRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.body = body;
	}
    
    @Override
    public String getBodyContentType() {
        return "application/xml";
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerMap = super.getHeaders();
        // the default headers map is immutable, so replace it before adding
        if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
            headerMap = new HashMap<String, String>();
        }
        headerMap.put("Accept", "application/xml");
        return headerMap;
    }

	@Override
	public byte[] getBody() {
		byte[] data = null;

		// A null or empty body sends no body bytes.
		if (!TextUtils.isEmpty(body)) {
			// the body carries credentials, so only its size is logged
			SdmHandler.gLogger.putt("send XML request to CIH (%d chars)\n", body.length());
			try {
				// Volley's default params encoding is UTF-8 unless getParamsEncoding is
				// overridden.
				data = body.getBytes(getParamsEncoding());
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
			}
		}

		return data;
	}
}
