package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Common part of the actions that post into the grid: the target grid ("grid_slot": -1 the
 * current grid, 0 the first, 1 the second) and the lock -> handler message -> wait handshake.
 */
public abstract class BasePostAction extends BaseAction {

	// handler messages of MobileGrid
	protected static final int MESSAGE_POST_ROW = 5;
	protected static final int MESSAGE_POST_DATA = 6;
	protected static final int MESSAGE_POST_KEY = 7;
	protected static final int MESSAGE_POST_LOCATION = 16;
	protected static final int MESSAGE_DATE_TIME = 31;
	protected static final int MESSAGE_POST_DISTANCE = 47;

	protected int m_iGridSlot = -1;
	protected boolean m_bConcatenate = false;
	/** First parameter found wrong, null when all are right. */
	protected String m_strError = null;

	public BasePostAction() {
		super();
	}

	public BasePostAction(HashMap<String, String> params) {
		super(params);
		m_iGridSlot = getIntParam("grid_slot", -1);
		// A slot out of range is reported, and -1 (the current grid) is used.
		if (m_iGridSlot < -1 || m_iGridSlot > 1) {
			setError("grid_slot must be -1, 0 or 1");
			m_iGridSlot = -1;
		}
		m_bConcatenate = getBoolParam("concatenate");
	}

	protected String getParam(String name) {
		return m_hmParams != null ? m_hmParams.get(name) : null;
	}

	/** An integer parameter; a missing one gives the default, a bad one too (and is reported). */
	protected int getIntParam(String name, int iDefault) {
		String value = getParam(name);
		// A blank value counts as missing, not as bad.
		if (value == null || value.trim().length() == 0)
			return iDefault;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			setError(name + " is not a number: " + value);
			return iDefault;
		}
	}

	/** "1", "true" or "yes" mean true. */
	protected boolean getBoolParam(String name) {
		String value = getParam(name);
		// No trimming here: " 1" is false. "TRUE" and "Yes" are true.
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"));
	}

	/**
	 * Only the first error is kept, so the check reports the earliest problem found.
	 */
	protected void setError(String error) {
		if (m_strError == null)
			m_strError = error;
	}

	/** Posts the message to MobileGrid's handler and waits until it has done the UI work. */
	protected boolean post(int what, int arg1, int arg2, Object obj) {
		return post(what, arg1, arg2, obj, null);
	}

	protected boolean post(int what, int arg1, int arg2, Object obj, Bundle data) {
		MobileGrid.gLogger.putt("%s post message %d (%d, %d)\n", toString(), what, arg1, arg2);
		// The order is lock, send, then super.execute() waits. Sending before locking could let
		// the handler finish and unlock before the lock is taken.
		lock();
		Message msg = m_handler.obtainMessage(what, arg1, arg2, obj);
		if (data != null)
			msg.setData(data);
		msg.sendToTarget();
		return super.execute();
	}

	/** Posts the value into the current cell of the grid slot (MESSAGE_POST_DATA). */
	protected boolean postData(String value) {
		// the handler copies the text: it must not be null
		return post(MESSAGE_POST_DATA, m_iGridSlot, m_bConcatenate ? 1 : 0, value != null ? value : "");
	}

	/** Posts the values into the current row from the column on, -1: the current column (MESSAGE_POST_ROW). */
	protected boolean postRow(String[] values, int iColumn) {
		// The array itself goes out as msg.obj; the handler reads it on its own thread.
		return post(MESSAGE_POST_ROW, m_iGridSlot, iColumn, values);
	}

	@Override
	protected void fromJson(String json) {

	}

	@Override
	public boolean checkAction() {
		return m_strError == null;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError == null ? "" : toString() + ": " + m_strError;
	}
}
