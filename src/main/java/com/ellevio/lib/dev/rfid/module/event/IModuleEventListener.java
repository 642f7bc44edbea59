package com.ellevio.lib.dev.rfid.module.event;

import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

/** Told what an RFID module does. */
public interface IModuleEventListener {

	/**
	 * Called with the action the module has just moved to.
	 */
	void onStateChanged(ActionState state);

	/** A tag seen in an inventory: its EPC (hex), the packet's offset B and status. */
	void onReadTag(String epc, short offset, byte status);

	/** Result of a tag access on the tag seen just before it. */
	void onAccessResult(ResultCode code, ActionState action, String epc, String data, short offset, byte status);
}
