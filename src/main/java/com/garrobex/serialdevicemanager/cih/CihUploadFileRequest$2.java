/*
 * Volley error callback that logs the error text and passes it to the owning request's listener
 * under code 7.
 */
package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

class CihUploadFileRequest$2 implements Response.ErrorListener {

	/**
	 * Must be set before any error arrives, because onErrorResponse reads its listener.
	 */
	CihUploadFileRequest request;

	CihUploadFileRequest$2() {
		super();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
		request.listener.onErrorResponse(7, error.getLocalizedMessage());
	}
}
