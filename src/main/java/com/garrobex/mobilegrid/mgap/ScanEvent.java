package com.garrobex.mobilegrid.mgap;

/** Scan event: which of the four sources (device1, device2, nfc, hid) run the profile, and the "_show" flags. */
public class ScanEvent extends BaseEvent {

	/**
	 * The position in this list is the device id (0 to 3) used by getDeviceEnable and
	 * getDeviceShow.
	 */
	private static final String[] DEVICES = {"device1", "device2", "nfc", "hid"};

	private final boolean[] m_bEnable;
	private final boolean[] m_bShow;

	/**
	 * The arrays are kept, not copied, and must hold four entries.
	 */
	ScanEvent(boolean[] enable, boolean[] show) {
		super(EVENT_ID_SCAN);
		m_bEnable = enable;
		m_bShow = show;
	}

	/** From "device1=1,hid=0,device1_show=1,..."; only "1" turns a flag on. */
	ScanEvent(String params) {
		this(new boolean[4], new boolean[4]);
		for (int i = 0; i < 4; i++) {
			m_bEnable[i] = "1".equals(param(params, DEVICES[i]));
			m_bShow[i] = "1".equals(param(params, DEVICES[i] + "_show"));
		}
	}

	public boolean getDeviceEnable(int iDeviceID) {
		// Ids outside 0..3 give false instead of throwing.
		return iDeviceID >= 0 && iDeviceID < 4 && m_bEnable[iDeviceID];
	}

	public boolean getDeviceShow(int iDeviceID) {
		return iDeviceID >= 0 && iDeviceID < 4 && m_bShow[iDeviceID];
	}

	@Override
	public String getEventString() {
		// For example,
		// "scan:device1=1,device2=0,nfc=0,hid=0,device1_show=1,device2_show=0,nfc_show=0,hid_show=0".
		StringBuilder str = new StringBuilder("scan:");
		for (int i = 0; i < 4; i++) str.append(DEVICES[i]).append(m_bEnable[i] ? "=1," : "=0,");
		for (int i = 0; i < 4; i++) str.append(DEVICES[i]).append(m_bShow[i] ? "_show=1" : "_show=0").append(i < 3 ? "," : "");
		return str.toString();
	}
}
