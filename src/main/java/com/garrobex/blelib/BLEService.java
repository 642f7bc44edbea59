package com.garrobex.blelib;

import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;

/** The BLE library's log: the app's one log unless the app sets another. */
public class BLEService {
	/**
	 * Public and non-final, so the app can swap the logger at any time.
	 */
	public static Logger gLogger = LoggerSinglton.getInstance();
}
