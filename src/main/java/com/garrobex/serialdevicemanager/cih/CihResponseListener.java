// Where a CIH request reports: its request code, and success with the server's message or an error.
package com.garrobex.serialdevicemanager.cih;

public interface CihResponseListener {
	void onResponse(int requestCode, boolean success, String message);

	/**
	 * The error path, with the same request code so a caller can tell its requests apart.
	 */
	void onErrorResponse(int requestCode, String message);
}
