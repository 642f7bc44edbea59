// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners;

public class ScannerParams {
    public String userdata_posting_format;
    public boolean rfid_constant_read;
}
