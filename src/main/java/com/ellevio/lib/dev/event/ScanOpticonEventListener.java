package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;

/** Told of each Opticon scan. */
public interface ScanOpticonEventListener {

	/**
	 * code keeps the type character itself, so an Unknown type still shows which character
	 * arrived.
	 */
	void onScanOpticon(OpticonBarcodeType type, char code, String barcode);
}
