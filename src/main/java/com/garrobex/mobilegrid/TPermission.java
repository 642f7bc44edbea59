// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class TPermission {
	public int iREQUEST_CODE;
	public String mPermission;
	public String sMessage;
	public int iCntRequests;

	public TPermission(int requestCode, String permission, String message) {
	}
}
