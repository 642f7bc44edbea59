package com.garrobex.mobilegrid.barcode.hibc

// Skeleton: members as the first commit calls them; bodies are filled by later issues.
class HIBC {
    companion object {
        fun isHIBCBarcode(barcode: String): Boolean = throw UnsupportedOperationException("scaffold")
    }

    enum class Type { LINE_1 }

    enum class PropertyType { LOT }

    class Decoded(
        val error: String?,
        val type: Type?,
        val labelerId: String?,
        val check: String?,
        val link: String?,
        val property: Any?,
        val propertyValue: String?,
        val quantity: Int?,
        val uom: Int?,
        val date: String?,
        val product: String?,
    )

    fun decode(barcode: String): Decoded = throw UnsupportedOperationException("scaffold")
}
