package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/** A register of the ATX00S1 module, as a value. */
public class RegisterParam {

	/**
	 * Raw 32-bit register value. It is 0 until setValue is called.
	 */
	private int value;

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/** The value in decimal: the register's fields are not laid out in this tree. */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
