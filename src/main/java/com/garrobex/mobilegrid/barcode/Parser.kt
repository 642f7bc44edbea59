/*
 * Contract shared by the GS1-128 and HIBC parsers: a scan string goes in and a Result holding a
 * field map comes out.
 */
package com.garrobex.mobilegrid.barcode

interface Parser {
    fun parseBarcode(barcode: String) : Result<Map<String, Any>>
}
