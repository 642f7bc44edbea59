// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.blelib;

import com.garrobex.loggerlib.Logger;

public class BLEService {
	public static Logger gLogger;
}
