/*
 * Lists the eight arrangements of prefix, data and suffixes, each with a byte code and a label
 * that toString returns in place of the constant name.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum ScanDataTransmissionFormat {
    Data(0, "Data"),
    DataSuffix1(1, "Data Suffix1"),
    DataSuffix2(2, "Data Suffix2"),
    DataSuffix1Suffix2(3, "Data Suffix1 Suffix2"),
    PrefixData(4, "Prefix Data"),
    PrefixDataSuffix1(5, "Prefix Data Suffix1"),
    PrefixDataSuffix2(6, "Prefix Data Suffix2"),
    PrefixDataSuffix1Suffix2(7, "Prefix Data Suffix1 Suffix2");

    //== Fields
    private byte code;
    private String label;

    //== Ctors
    private ScanDataTransmissionFormat(int code, String label) {
        this.code = (byte)code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
