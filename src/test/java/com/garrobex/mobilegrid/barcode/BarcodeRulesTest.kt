package com.garrobex.mobilegrid.barcode

import com.garrobex.mobilegrid.barcode.hibc.HIBC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** GS1-128 and HIBC rules, through the parsers ParseBarcodeAction uses. */
class BarcodeRulesTest {

    /**
     * Null means the code was rejected: getOrNull turns a failed parse into null.
     */
    private fun gs1(code: String): Map<String, Any>? = BarcodeParser().parse(code, GS1_128_Parser()).getOrNull()

    @Test
    fun gs1VariableFieldEndsAtFnc1AndFixedOnesNeedNone() {
        val m = gs1("]C1010950110153000310LOT7\u001D21SN9\u001D17250131")!!
        assertEquals("09501101530003", m["gs1_item"])
        assertEquals("LOT7", m["gs1_lot"])
        assertEquals("SN9", m["gs1_sn"])
        assertEquals("250131", m["gs1_expirationdate"])
        // without the separator the lot runs on to the end of the code
        assertEquals("LOT721SN9", gs1("]C11710101010LOT721SN9")!!["gs1_lot"])
    }

    @Test
    fun gs1WrongCheckDigitOrBadCodeIsNotParsed() {
        // This is the GTIN from the test above with its last digit changed from 3 to 4.
        assertNull(gs1("]C10109501101530004"))             // GTIN check digit wrong
        assertNull(gs1("0109501101530003"))                // no ]C1 symbology identifier
        // a lot longer than 20 characters: reading stops before it
        assertEquals(mapOf("gs1_expirationdate" to "123456"), gs1("]C11712345610123456789012345678901X"))
        assertTrue(GS1Code("]C1011234").elements.isEmpty())   // fixed-length field too short
    }

    @Test
    fun hibcPrimarySecondaryAndConcatenated() {
        val primary = HIBC().decode("+A123BJC5D6E71G")
        assertEquals("A123", primary.labelerId)
        assertEquals("BJC5D6E7", primary.product)
        assertEquals(1, primary.uom)
        val line2 = HIBC().decode("+$$3250101LOT7XU")   // YYMMDD date, lot, link character X
        assertEquals(HIBC.PropertyType.LOT, line2.property)
        assertEquals("LOT7", line2.propertyValue)
        assertEquals("250101", line2.date)
        assertEquals("X", line2.link)
        // The slash joins the primary and secondary parts. Flag 5 means a YYJJJ date, so day 15 of
        // 2020 comes out as 200115.
        val both = HIBC().decode("+A99912345/$$52001510X0")   // Julian date 20015
        assertEquals("1234", both.product)
        assertEquals("200115", both.date)
        assertEquals("10X", both.propertyValue)
    }

    @Test
    fun hibcQuantityShorterThanItsFlagSaysIsInvalidSecondaryData() {
        val data = "+$$85X"   // flag 8: a 2-digit quantity, but only one digit follows
        // The correct check character is appended so that the error can only come from the short
        // quantity.
        assertEquals("Invalid secondary data", HIBC().decode(data + HIBC.checkCharacter(data)).error)
    }

    @Test
    fun hibcWrongCheckCharacterIsAnError() {
        assertEquals("Check character mismatch", HIBC().decode("+A123BJC5D6E71H").error)
        // Through BarcodeParser, the same bad code gives a failed Result instead of an error
        // field.
        assertTrue(BarcodeParser().parse("+A123BJC5D6E71H", HIBC_Parser()).isFailure)
    }
}
