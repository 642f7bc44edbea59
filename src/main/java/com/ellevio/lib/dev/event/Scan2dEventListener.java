package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;

/** Told of each 2D scan. */
public interface Scan2dEventListener {

	/**
	 * type is Unknown when the identifier character is not listed; barcode is the scanned text.
	 */
	void onScan2d(Barcode2dType type, String barcode);
}
