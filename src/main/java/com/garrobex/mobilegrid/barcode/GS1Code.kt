package com.garrobex.mobilegrid.barcode

import com.garrobex.mobilegrid.barcode.gs1.ApplicationIdentifier
import com.garrobex.mobilegrid.barcode.gs1.Element

/**
 * A GS1-128 code: the symbology identifier "]C1", then element strings (application identifier
 * and data). A variable-length element ends at FNC1 (sent as GS, 0x1D) or at the end of the code.
 * Reading stops at the first element no identifier of the table matches; the elements before it
 * are kept.
 */
class GS1Code(barcode: String) {
    companion object {
        const val GS = '\u001D'

        fun isGS1_128Barcode(barcode: String): Boolean = BarcodeAnalyzer.isGS1_128Barcode(barcode)

        /** GS1 mod-10 check: weights 3,1,3,... from the digit before the check digit leftwards. */
        fun isCheckDigitValid(digits: String): Boolean {
            // Empty text, or any character that is not a digit, is invalid rather than an error.
            if (digits.isEmpty() || !digits.all { it.isDigit() }) return false
            var sum = 0
            for (i in 0 until digits.length - 1) {
                // Example "4006381333931": weights 1,3,1,3,... from the left over the first 12
                // digits give a sum of 89, so the check digit is (10 - 9) % 10 = 1.
                val weight = if ((digits.length - 2 - i) % 2 == 0) 3 else 1
                sum += (digits[i] - '0') * weight
            }
            // The outer % 10 turns a sum that is already a multiple of 10 into check digit 0
            // instead of 10.
            return (10 - sum % 10) % 10 == digits.last() - '0'
        }
    }

    val elements: List<Element>

    init {
        val list = mutableListOf<Element>()
        var rest = if (barcode.startsWith("]C1")) barcode.substring(3) else barcode
        while (rest.isNotEmpty()) {
            // A GS between elements is FNC1 acting as a separator and carries no data.
            if (rest[0] == GS) {
                rest = rest.substring(1)
                continue
            }
            // Identifiers are looked up by their first two characters, so fewer than two cannot
            // start an element.
            if (rest.length < 2) break
            // The longest identifier of the group that the code starts with and whose data fits.
            val candidates = ApplicationIdentifier.byPrefix(rest.substring(0, 2)).orEmpty()
                .filter { rest.startsWith(it.prefix) }
                .sortedByDescending { it.prefix.length }
            var element: Element? = null
            var end = 0
            for (ai in candidates) {
                // lookingAt anchors the match at the start of rest without having to consume all
                // of it.
                val matcher = Regex(ai.regex).toPattern().matcher(rest)
                if (matcher.lookingAt()) {
                    end = matcher.end()
                    // a variable-length field must end at FNC1 or at the end of the code
                    if (ai.needsFNC1 && end < rest.length && rest[end] != GS) continue
                    // A group that took no part in the match becomes "", so values keep their
                    // positions.
                    element = Element(ai, (1..matcher.groupCount()).map { matcher.group(it) ?: "" }.toMutableList())
                    break
                }
            }
            if (element == null) break
            list.add(element)
            // end stops before any GS, which the next pass of the loop skips.
            rest = rest.substring(end)
        }
        elements = list
    }

    /** The GTIN of AI 01 when its check digit is right, else null. */
    val gtin: String?
        get() = elements.firstOrNull { it.identifier.prefix == "01" }?.values?.firstOrNull()
            ?.takeIf { isCheckDigitValid(it) }
}
