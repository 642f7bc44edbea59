// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners;

public class Constants {
    public static String[] USER_DATA_POSTING_FORMAT_LIST;
}
