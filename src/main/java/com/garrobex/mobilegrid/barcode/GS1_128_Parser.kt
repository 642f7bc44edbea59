/*
 * Turns a GS1-128 scan into a map of lot, expiry date, serial number and GTIN strings under gs1_
 * keys. The input is checked first, then decoded by GS1Code, and the decoded elements are searched
 * once for each wanted application identifier.
 */
package com.garrobex.mobilegrid.barcode

class GS1_128_Parser: Parser {
    override fun parseBarcode(barcode: String): Result<Map<String, Any>> {
        if (!GS1Code.isGS1_128Barcode(barcode)) {
            return Result.failure(Exception("It's not GS1 128 Barcode"))
        }
        val result = GS1Code(barcode)
        val map = mutableMapOf<String, String>()

        // Only the first element with this identifier counts, and only its first value is kept.
        val elementLot = result.elements.firstOrNull { element -> element.identifier.prefix == "10" }
        if (elementLot != null) {
            map["gs1_lot"] = elementLot.values.first()
        }

        val elementExpirationdate = result.elements.firstOrNull { element -> element.identifier.prefix == "17" }
        if (elementExpirationdate != null) {
            map["gs1_expirationdate"] = elementExpirationdate.values.first()
        }

        val elementSerialNumber = result.elements.firstOrNull { element -> element.identifier.prefix == "21" }
        if (elementSerialNumber != null) {
            map["gs1_sn"] = elementSerialNumber.values.first()
        }

        val gtin = result.gtin
        if (gtin != null) {
            map["gs1_item"] = gtin
        }

        // If none of the four fields appeared, the parse is reported as a failure rather than as
        // an empty success.
        if (map.isEmpty()) {
            return Result.failure(Exception("GS1 128 elements not found"))
        } else {
            return Result.success(map)
        }
    }
}
