package com.garrobex.scanners.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 (RFC 4648, with padding) of a string's UTF-8 bytes. */
public class Base64Coder {
    public static String encodeString(String s) {
        // UTF-8, so non-ASCII text round-trips through a UTF-8 decoder.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
