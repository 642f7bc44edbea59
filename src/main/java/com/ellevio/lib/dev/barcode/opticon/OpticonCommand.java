package com.ellevio.lib.dev.barcode.opticon;

/** Commands and replies of the Opticon scanner protocol. */
public enum OpticonCommand {
	/**
	 * These carry no code of their own, only their declaration order.
	 */
	RECV_ACK,
	RECV_NAK,
	PARAM_REQUEST,
	TIME_OUT
}
