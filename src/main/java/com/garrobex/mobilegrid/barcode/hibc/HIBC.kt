package com.garrobex.mobilegrid.barcode.hibc

import java.util.Calendar

/**
 * HIBC (Health Industry Bar Code) LIC data: "+", then a primary (labeler id of 4, product of 1-18,
 * unit of measure digit), a secondary ("$$" lot with date/quantity, "$$+" / "$+" serial, "$" lot,
 * or a 5-digit Julian date and lot), or both joined by "/" (concatenated). A line-2 secondary ends
 * with the link character (the primary's check character) before its own check character. The
 * last character is the mod-43 check over everything before it. Dates come out as YYMMDD.
 */
class HIBC {
    companion object {
        private const val CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%"

        fun isHIBCBarcode(barcode: String): Boolean = barcode.startsWith("+")

        /** The mod-43 check character of data. */
        fun checkCharacter(data: String): Char? {
            var sum = 0
            for (c in data) {
                val v = CHARSET.indexOf(c)
                if (v < 0) return null
                sum += v
            }
            return CHARSET[sum % 43]
        }
    }

    enum class Type { LINE_1, LINE_2, CONCATENATED }

    enum class PropertyType { LOT, SERIAL }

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

    private fun error(message: String) = Decoded(message, null, null, null, null, null, null, null, null, null, null)

    fun decode(barcode: String): Decoded {
        val code = barcode.trim()
        if (!isHIBCBarcode(code) || code.length < 3) return error("Not a HIBC code")
        val data = code.dropLast(1)
        val check = code.last()
        if (checkCharacter(data) != check) return error("Check character mismatch")
        val body = data.substring(1)
        if (body[0].isLetter()) {
            val slash = body.indexOf('/')
            val primary = if (slash < 0) body else body.substring(0, slash)
            if (primary.length < 6 || !primary.last().isDigit()) return error("Invalid primary data")
            val product = primary.substring(4, primary.length - 1)
            if (product.length > 18) return error("Invalid primary data")
            if (slash < 0) {
                return Decoded(null, Type.LINE_1, primary.substring(0, 4), check.toString(), null, null, null,
                    null, primary.last() - '0', null, product)
            }
            val s = secondary(body.substring(slash + 1)) ?: return error("Invalid secondary data")
            return Decoded(null, Type.CONCATENATED, primary.substring(0, 4), check.toString(), null, s.property,
                s.value, s.quantity, primary.last() - '0', s.date, product)
        }
        if (body.length < 2) return error("Invalid secondary data")
        val s = secondary(body.dropLast(1)) ?: return error("Invalid secondary data")
        return Decoded(null, Type.LINE_2, null, check.toString(), body.last().toString(), s.property, s.value,
            s.quantity, null, s.date, null)
    }

    private class Secondary(val property: PropertyType, val value: String, val quantity: Int?, val date: String?)

    private fun secondary(text: String): Secondary? {
        if (text.startsWith("$$")) {
            val serial = text.startsWith("$$+")
            var rest = text.substring(if (serial) 3 else 2)
            var quantity: Int? = null
            if (rest.startsWith("8") || rest.startsWith("9")) {
                val n = if (rest[0] == '8') 2 else 5
                quantity = digits(rest.substring(1), n)?.toIntOrNull() ?: return null
                rest = rest.substring(1 + n)
            }
            val (date, value) = dated(rest) ?: return null
            return Secondary(if (serial) PropertyType.SERIAL else PropertyType.LOT, value, quantity, date)
        }
        if (text.startsWith("$+")) return Secondary(PropertyType.SERIAL, text.substring(2), null, null)
        if (text.startsWith("$")) return Secondary(PropertyType.LOT, text.substring(1), null, null)
        // older form: YYJJJ Julian date, then the lot
        if (text.length >= 5 && text.take(5).all { it.isDigit() }) {
            return Secondary(PropertyType.LOT, text.substring(5), null, julian(text.substring(0, 5)) ?: return null)
        }
        return null
    }

    /** Date flag and date, then the value: MMYY (no flag), 2 MMDDYY, 3 YYMMDD, 4 YYMMDDHH, 5 YYJJJ, 6 YYJJJHH, 7 none. */
    private fun dated(rest: String): Pair<String?, String>? {
        if (rest.isEmpty()) return null
        return when (rest[0]) {
            '0', '1' -> digits(rest, 4)?.let { Pair(it.substring(2, 4) + it.substring(0, 2) + "00", rest.substring(4)) }
            '2' -> digits(rest.substring(1), 6)?.let { Pair(it.substring(4, 6) + it.substring(0, 4), rest.substring(7)) }
            '3' -> digits(rest.substring(1), 6)?.let { Pair(it, rest.substring(7)) }
            '4' -> digits(rest.substring(1), 8)?.let { Pair(it.substring(0, 6), rest.substring(9)) }
            '5' -> digits(rest.substring(1), 5)?.let { d -> julian(d)?.let { Pair(it, rest.substring(6)) } }
            '6' -> digits(rest.substring(1), 7)?.let { d -> julian(d.substring(0, 5))?.let { Pair(it, rest.substring(8)) } }
            '7' -> Pair(null, rest.substring(1))
            else -> null
        }
    }

    private fun digits(text: String, n: Int): String? = text.take(n).takeIf { it.length == n && it.all { c -> c.isDigit() } }

    private fun julian(yyjjj: String): String? {
        val day = yyjjj.substring(2).toInt()
        if (day < 1 || day > 366) return null
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(Calendar.YEAR, 2000 + yyjjj.substring(0, 2).toInt())
        cal.set(Calendar.DAY_OF_YEAR, day)
        return String.format("%02d%02d%02d", cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }
}
