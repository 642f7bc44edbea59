/*
 * Volley request that sends a string as an XML body with the given HTTP method and delivers the
 * raw response bytes to its listener. parseNetworkResponse stores the response headers in a public
 * field, so they can be read once a response has been parsed.
 */
package com.garrobex.serialdevicemanager.cih;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomBodyByteArrayRequest extends com.android.volley.Request<byte[]> {
	private String body;
	private Map<String, String> params;
    private Response.Listener<byte[]> listener;

	/**
	 * Null until a response is parsed; each parse replaces it.
	 */
	public Map<String, String> responseHeaders;

	public CustomBodyByteArrayRequest(int method, String url, String body, Map<String, String> mapValues, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = mapValues;
		this.body = body;
	}

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
    
    @Override
    public String getBodyContentType() {
        return "application/xml";
    }

	@Override
	public byte[] getBody() {
		byte[] data = null;

		// A null or empty body yields no body bytes at all.
		if (!TextUtils.isEmpty(body)) {
			SdmHandler.gLogger.putt("send XML request to CIH:\n%s\n", body);
			try {
				data = body.getBytes(getParamsEncoding());
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
			}
		}

		return data;
	}

    /**
     * Because getBody is overridden without calling super, these params are not form-encoded into
     * the body.
     */
    @Override
    protected Map<String,String> getParams(){
        return params;
    }  

    @Override
    protected com.android.volley.Response<byte[]> parseNetworkResponse(com.android.volley.NetworkResponse response) {
    	responseHeaders = response.headers;
        // Volley's HttpHeaderParser builds the cache entry from the response headers.
        return com.android.volley.Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
