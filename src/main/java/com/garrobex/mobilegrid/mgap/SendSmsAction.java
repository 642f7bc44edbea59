package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Opens the SMS app with a message to "phone" (message 77). The text is the "message" parameter,
 * else the value of the variable "var", else the processed scan. The user sends it.
 */
public class SendSmsAction extends BaseAction {

	public SendSmsAction() {
		super();
	}

	public SendSmsAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SEND_SMS;
	}

	public static String getActionName() {
		return "SEND-SMS";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		String strPhone = m_hmParams.get("phone");
		return strPhone != null && strPhone.trim().length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "SEND-SMS: phone is missing";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("SendSmsAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strText = m_hmParams.get("message");
		if (strText == null) {
			String strVar = m_hmParams.get("var");
			strText = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : m_strProcessedString;
		}
		// [0] - phone number, [1] - message body; message 77 does not unlock the engine
		String[] strSms = { m_hmParams.get("phone").trim(), strText != null ? strText : "" };
		m_handler.obtainMessage(MobileGrid.MESSAGE_SEND_SMS, strSms).sendToTarget();
		return true;
	}
}
