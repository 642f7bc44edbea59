/*
 * Decodes an HIBC scan with HIBC and copies each non-null decoded field into a string-keyed map. A
 * decoder error becomes a failed Result that carries the error's text, and fields that are absent
 * are left out of the map.
 */
package com.garrobex.mobilegrid.barcode

import com.garrobex.mobilegrid.barcode.hibc.HIBC

class HIBC_Parser: Parser {
    override fun parseBarcode(barcode: String): Result<Map<String, Any>> {
        if (!HIBC.isHIBCBarcode(barcode)) {
            return Result.failure(Exception("It's not HIBC Barcode"))
        }
        val result = HIBC().decode(barcode)
        if (result.error != null) {
            return Result.failure(Exception(result.error.toString()))
        }
        val map = mutableMapOf<String, Any>()

        // The raw input is stored without condition, so callers can always read back the scanned
        // string.
        map["barcode"] = barcode
        result.type?.let {
            map["type"] = it.name
        }
        result.labelerId?.let {
            map["labelerId"] = it
        }
        result.check?.let {
            map["check"] = it
        }
        result.link?.let {
            map["link"] = it
        }
        result.property?.let {
            map["property"] = it
        }
        result.propertyValue?.let {
            map["propertyValue"] = it
        }
        result.quantity?.let {
            // Quantity and unit of measure are converted with toInt(), so callers receive Int
            // values and not the decoder's own type.
            map["quantity"] = it.toInt()
        }
        result.uom?.let {
            map["uom"] = it.toInt()
        }
        result.date?.let {
            map["date"] = it
        }
        result.product?.let {
            map["product"] = it
        }

        if (map.isEmpty()) {
            return Result.failure(Exception("HIBC elements not found"))
        } else {
            return Result.success(map)
        }
    }
}
