package com.ellevio.lib.dev.barcode;

import static org.junit.Assert.assertEquals;

import com.ellevio.lib.dev.barcode.honeywell.type.OcrType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIPowerMode;
import com.ellevio.lib.dev.barcode.opticon.type.Code39CDCheck;

import java.util.Arrays;

import org.junit.Test;

public class OptionEnumsTest {

	@Test
	public void eachOptionListsItsLabel() {
		assertEquals("[Not check CD, Check CD]", Arrays.toString(Code39CDCheck.values()));
		assertEquals("[All OCR Off, , , U.S. Currency, MICR E-13B, SEMI Font]", Arrays.toString(OcrType.values()));
		assertEquals("[Continuos Power, Low Power]", Arrays.toString(SSIPowerMode.values()));
	}
}
