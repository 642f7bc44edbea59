package com.garrobex.mobilegrid.utils;

import com.garrobex.loggerlib.Logger;

// The grid's own log (rows posted, changed, deleted): a file log like the app's.
public class GridLogger extends Logger {
}
