/*
 * Classifies a raw scan string as GS1-128 or HIBC by its leading characters.
 */
package com.garrobex.mobilegrid.barcode

object BarcodeAnalyzer {
    fun isGS1_128Barcode(barcode: String): Boolean = barcode.startsWith("]C1")
    fun isHIBCBarcode(barcode: String): Boolean = barcode.startsWith("+")
}
