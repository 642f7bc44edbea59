package com.garrobex.mobilegrid.barcode

import com.garrobex.mobilegrid.barcode.gs1.Element

// Skeleton: members as the first commit calls them; bodies are filled by later issues.
class GS1Code(barcode: String) {
    companion object {
        fun isGS1_128Barcode(barcode: String): Boolean = throw UnsupportedOperationException("scaffold")
    }

    val elements: List<Element>
        get() = throw UnsupportedOperationException("scaffold")

    val gtin: String?
        get() = throw UnsupportedOperationException("scaffold")
}
