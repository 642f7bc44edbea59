package com.garrobex.mobilegrid.barcode.gs1

import java.math.BigDecimal

class Element(val identifier: ApplicationIdentifier, val values: MutableList<String>) {

    val decimal : BigDecimal?
    // For a four-digit prefix, the last digit gives the number of decimal places of the last value
    get() {
        if (this.identifier.prefix.length == 4){
            // The digit is read as a count of decimal places, e.g. prefix "3103" with value
            // "001250" gives 1.250.
            val commaPos = Character.getNumericValue(this.identifier.prefix[3])
            val divider = BigDecimal(10).pow(commaPos)
            val value = values.lastOrNull()
            if (value != null) {
                // A nonnumeric value makes BigDecimal throw NumberFormatException.
                return if (divider.toInt() != 0) BigDecimal(value).divide(divider) else BigDecimal(value)
            }
        }
        return null
    }
}
