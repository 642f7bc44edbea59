/*
 * Volley error callback that logs the error text and passes it to the owning request's listener
 * under code 8.
 */
package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

class CihUploadLogRequest$2 implements Response.ErrorListener {

	/**
	 * Must be set before any error arrives, because onErrorResponse reads its listener.
	 */
	CihUploadLogRequest request;

	CihUploadLogRequest$2() {
		super();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
		request.listener.onErrorResponse(8, error.getLocalizedMessage());
	}
}
