package com.garrobex.loggerlib;

// The one log of the app and its libraries.
public class LoggerSinglton {
    /**
     * Created with the class, so every caller shares one Logger and its open file.
     */
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }
}
