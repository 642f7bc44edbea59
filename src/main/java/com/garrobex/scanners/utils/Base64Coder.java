// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners.utils;

public class Base64Coder {
    public static String encodeString(String s) {
        throw new UnsupportedOperationException("scaffold");
    }
}
