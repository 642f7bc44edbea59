/*
 * Runs a grid action that splits the scanned text in m_strProcessedString into named fields and
 * stores them in the shared m_hmVariablePool. The barcode_type parameter given at construction
 * chooses GS1-128 or HIBC parsing. It is read once in init, so a changed parameter only takes
 * effect on a new instance. execute first checks for empty input and an empty type, then runs the
 * matching parser through BarcodeParser and copies the fields it recognises into the pool. On
 * failure it posts messages to m_handler and blanks the processed string, and every path ends by
 * calling the base execute and returning true.
 */
package com.garrobex.mobilegrid.mgap

import android.text.TextUtils
import com.garrobex.mobilegrid.MobileGrid
import com.garrobex.mobilegrid.barcode.BarcodeAnalyzer
import com.garrobex.mobilegrid.barcode.BarcodeParser
import com.garrobex.mobilegrid.barcode.GS1_128_Parser
import com.garrobex.mobilegrid.barcode.HIBC_Parser
import com.garrobex.mobilegrid.barcode.hibc.HIBC

class ParseBarcodeAction(hmParams: HashMap<String, String>) : BaseAction(hmParams) {

    companion object {
        /**
         * The name that toString returns for this action.
         */
        const val actionName = "PARSE-BARCODE"
    }

    /** BaseAction is Externalizable: a grid's saved values are read back through this one. */
    constructor() : this(HashMap())

    /**
     * Null when the parameter map has no barcode_type; execute then reports an empty type, as it
     * does for an empty string.
     */
    private val barcodeType: String?
    init {
        MobileGrid.gLogger.putt("ACTION_PARSE_BARCODE init\n")
        m_iActionType = 124
        barcodeType = hmParams["barcode_type"]
        MobileGrid.gLogger.putt("ACTION_PARSE_BARCODE m_strProcessedString %s \n", m_strProcessedString)
    }
    override fun toString(): String {
        return ParseBarcodeAction.actionName
    }

    override fun fromJson(strJson: String) {

    }

    /**
     * Holding the instance lock means execute calls on one instance run one at a time, so their
     * pool writes do not interleave.
     */
    override fun execute(): Boolean {
        synchronized(this) {
            MobileGrid.gLogger.putt("ACTION_PARSE_BARCODE execute\n")

            // Empty or null input is reported and the scan list cleared, but control still falls
            // through to the base execute at the end.
            if (TextUtils.isEmpty(m_strProcessedString)) {
                MobileGrid.gLogger.putt("ACTION_PARSE_BARCODE barcode empty\n")
                m_hmVariablePool["barcode_parsed"] = "No (Barcode is empty)"
                m_handler.obtainMessage(MobileGrid.MESSAGE_CLEAR_SCANS).sendToTarget()
            }
            else if (TextUtils.isEmpty(barcodeType)) {
                MobileGrid.gLogger.putt("ACTION_PARSE_BARCODE barcodeType\n")
                m_hmVariablePool["barcode_parsed"] = "No (Barcode Type is empty)"
                m_handler.obtainMessage(MobileGrid.MESSAGE_CLEAR_SCANS).sendToTarget()
            }
            else if(barcodeType.equals("gs1-128", true) ){
                val gs1 = BarcodeParser().parse(m_strProcessedString,GS1_128_Parser())
                // On failure a toast is posted, the result is written to barcode_parsed, and
                // m_strProcessedString is cleared.
                if(gs1.isFailure) {
                    m_handler.obtainMessage(MobileGrid.MESSAGE_TOAST, -1, -1, "No (Barcode not parsed)").sendToTarget()
                    MobileGrid.gLogger.putt("No (Barcode not parsed)\n")
                    m_hmVariablePool["barcode_parsed"] = "No (Barcode not parsed)"
                    m_strProcessedString = ""
                }

                // Null both on failure and when a success holds no map, so the block below runs
                // only for a real map.
                val gs1map = if(gs1.isFailure) null else gs1.getOrNull()
                if (gs1map != null) {
                    // A parsed but empty map also blanks the processed string, but unlike the
                    // failure case it sets no barcode_parsed value.
                    if (gs1map.isEmpty()) {
                        m_strProcessedString = ""
                    } else {
                        MobileGrid.gLogger.putt("Barcode parsed success\n %s", gs1map.map { "${it.key}: ${it.value}" }.joinToString(", "))
                        // Each of the four known GS1 keys is copied to the pool under the same
                        // name only when present. A key missing from this scan leaves whatever
                        // value the pool already held.
                        val gtin = gs1map["gs1_item"]
                        if (gtin != null) {
                            MobileGrid.gLogger.putt("Barcode parsed success gtin %s\n",gtin)
                            m_hmVariablePool["gs1_item"] = gtin as String
                        }
                        val sn = gs1map["gs1_sn"]
                        if (sn != null) {
                            MobileGrid.gLogger.putt("Barcode parsed success sn %s\n",sn)
                            m_hmVariablePool["gs1_sn"] = sn as String
                        }
                        val lot = gs1map["gs1_lot"]
                        if (lot != null) {
                            MobileGrid.gLogger.putt("Barcode parsed success lot %s\n", lot)
                            m_hmVariablePool["gs1_lot"] = lot as String
                        }
                        val expdate = gs1map["gs1_expirationdate"]
                        if (expdate != null) {
                            MobileGrid.gLogger.putt("Barcode parsed success expdate %s\n", expdate)
                            m_hmVariablePool["gs1_expirationdate"] = expdate as String
                        }
                    }
                }
            }
            else if (barcodeType.equals("HIBC", true)) {
                // Text that BarcodeAnalyzer does not see as HIBC is left alone: no pool keys are
                // written and the base execute runs just as it would at the end.
                if (!BarcodeAnalyzer.isHIBCBarcode(m_strProcessedString)) {
                    super.execute()
                    return true
                }
                val barcodeParser = BarcodeParser().parse(m_strProcessedString, HIBC_Parser())
                if (barcodeParser.isFailure) {
                    // On failure all four HIBC keys are set to their negative values, overwriting
                    // any YES left from an earlier scan.
                    m_hmVariablePool["hibc_message"] = "Barcode not parsed"
                    m_hmVariablePool["barcode_parsed"] = "No (Barcode not parsed)"
                    m_hmVariablePool["hibc_primary_parsed"] = "No"
                    m_hmVariablePool["hibc_secondary_parsed"] = "No"
                    m_strProcessedString = ""
                } else {
                    // A primary item needs both the product and type keys; for example, a map with
                    // product but no type sets nothing here.
                    barcodeParser.getOrNull()?.let { hibcMap ->
                        hibcMap["product"]?.let { product ->
                            hibcMap["type"]?.let {
                                m_hmVariablePool["hibc_primary_parsed"] = "YES"
                                m_hmVariablePool["hibc_item"] = product as String
                            }
                        }
                        hibcMap["property"]?.let {property ->
                            hibcMap["date"]?.let { date ->
                                m_hmVariablePool["hibc_expdate"] = date as String
                            }
                            // A LINE_1 property with a value also marks primary as parsed and
                            // overwrites any hibc_item set from product above.
                            if (property == HIBC.Type.LINE_1 && hibcMap["propertyValue"] != null) {
                                m_hmVariablePool["hibc_primary_parsed"] = "YES"
                                m_hmVariablePool["hibc_item"] = hibcMap["propertyValue"] as String
                            } else if (property is HIBC.PropertyType && hibcMap["propertyValue"] != null) {
                                // Only a property type named LOT is stored. Any other type only
                                // records the message and leaves hibc_secondary_parsed unchanged.
                                when (property.name) {
                                    "LOT" -> {
                                        m_hmVariablePool["hibc_secondary_parsed"] = "YES"
                                        m_hmVariablePool["hibc_lot"] = hibcMap["propertyValue"] as String
                                    }

                                    else -> {
                                        m_hmVariablePool["hibc_message"] = "LOT not found"
                                    }
                                }
                            } else {
                                // Reached when property is neither LINE_1 nor a PropertyType, or
                                // has no propertyValue. It resets both flags, including a primary
                                // YES set from product above.
                                m_hmVariablePool["hibc_primary_parsed"] = "No"
                                m_hmVariablePool["hibc_secondary_parsed"] = "No"
                            }
                        }
                    }
                }
            }
            else {
                // Any other barcode_type value is reported and the scan list is cleared.
                m_hmVariablePool["barcode_parsed"] = "No (Unknown Barcode Type)"
                m_handler.obtainMessage(MobileGrid.MESSAGE_CLEAR_SCANS).sendToTarget()
            }

            super.execute()
            return true
        }
    }

}
