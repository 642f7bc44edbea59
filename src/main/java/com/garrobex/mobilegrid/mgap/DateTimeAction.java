package com.garrobex.mobilegrid.mgap;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Posts the date and/or time into the current grid cell (the time of the last location fix when
 * there is one), as "format" says: one of FORMATS, "MM/DD/YYYY hh:mm:ss" by default.
 */
public class DateTimeAction extends BasePostAction {

	/** The formats MobileGrid knows; any other posts an empty text. */
	public static final String[] FORMATS = {
		"MM/DD/YY hh:mm:ss", "MM/DD/YYYY hh:mm:ss", "MM-DD-YYYY - hh:mm:ss", "MM/DD/YYYY", "hh:mm:ss"
	};

	private String m_strFormat;

	public DateTimeAction() {
		super();
	}

	public DateTimeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DATE_TIME;
		m_strFormat = getParam("format");
		// A missing or empty format falls back to "MM/DD/YYYY hh:mm:ss". An unknown one is kept
		// but reported.
		if (m_strFormat == null || m_strFormat.length() == 0)
			m_strFormat = FORMATS[1];
		else if (!Arrays.asList(FORMATS).contains(m_strFormat))
			setError("unknown format: " + m_strFormat);
	}

	public static String getActionName() {
		return "DATE-TIME";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// arg2 is unused (0). post() waits until the handler has written the cell.
		return post(MESSAGE_DATE_TIME, m_iGridSlot, 0, m_strFormat);
	}
}
