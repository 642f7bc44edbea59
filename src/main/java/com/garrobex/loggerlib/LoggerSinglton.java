// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.loggerlib;

public class LoggerSinglton {
    public static Logger getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }
}
