/*
 * Shared base for the CIH request wrappers: it holds the caller's listener and the Volley request
 * a subclass builds, and only the multipart request has a getter.
 */
package com.garrobex.serialdevicemanager.cih;

public abstract class CihBasicRequest {
	protected CihResponseListener listener = null;
	protected CustomBodyStringRequest stringRequest = null;
	protected CustomBodyByteArrayRequest byteArrayRequest = null;
	protected CustomBodyMultipartRequest multipartRequest = null;

	public CustomBodyMultipartRequest getMultipartRequest() {
		return multipartRequest;
	}

}
