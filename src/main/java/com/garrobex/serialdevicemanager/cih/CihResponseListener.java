// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.cih;

public interface CihResponseListener {
	void onResponse(int requestCode, boolean success, String message);

	void onErrorResponse(int requestCode, String message);
}
