// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class RegisterActivity extends MainBroadcastActivity {
	public static final int REG_RESULT_OK = 1;
	public static final int REG_RESULT_RVW = 2;
	public static final int REG_RESULT_RVW_DEVICEID = 3;
	public static final String EXTRA_REG_KEY = "com.garrobex.mobilegrid.reg_key";
}
