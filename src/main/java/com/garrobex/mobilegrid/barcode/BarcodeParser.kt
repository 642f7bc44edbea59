/*
 * Hands the scan to whichever Parser the caller supplies and returns its Result unchanged.
 */
package com.garrobex.mobilegrid.barcode

class BarcodeParser {
    fun parse(barcode: String, parser: Parser) : Result<Map<String, Any>> {
        return parser.parseBarcode(barcode)
    }
}
