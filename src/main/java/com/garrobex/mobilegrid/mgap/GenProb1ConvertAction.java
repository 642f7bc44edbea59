package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * GEN-PROB1-CONVERT: rewrites hex tag data (the variable named by "var", or the processed string)
 * in the Gen-Probe1 data format. MobileGrid.DATA_POSTING_FORMAT_LIST names that format but the tree
 * holds no layout for it; it is taken here as the bytes read least significant first, as one
 * decimal number (04A1B2 gives 0xB2A104 = 11706628). Data that is not hex stops the profile.
 */
public class GenProb1ConvertAction extends BaseAction {

	public GenProb1ConvertAction() {
		super();
		m_iActionType = ACTION_GENPROB1CONVERT;
	}

	public GenProb1ConvertAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GENPROB1CONVERT;
	}

	public static String getActionName() {
		return "GEN-PROB1-CONVERT";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		String strValue = ActionValues.getSource(m_hmParams);
		// Null or empty data is treated as not hex.
		byte[] data = ActionValues.hexToBytes(strValue);
		if (data == null || data.length == 0) {
			MobileGrid.gLogger.putt("ACTION_GENPROB1CONVERT: not hex data: %s\n", strValue);
			return false;
		}
		// Reversed so the first byte becomes the least significant: 04A1B2 becomes B2A104.
		byte[] reversed = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			reversed[i] = data[data.length - 1 - i];
		// Signum 1 keeps a set high bit from making the number negative: FF gives 255, not -1.
		String strResult = new BigInteger(1, reversed).toString();
		MobileGrid.gLogger.putt("ACTION_GENPROB1CONVERT: %s -> %s\n", strValue, strResult);
		ActionValues.setResult(m_hmParams, strResult);
		return super.execute();
	}
}
