package com.dordavo.octane;

import java.util.Date;

/** A time reported by the reader: LLRP microseconds since 1970-01-01 UTC. */
public class DordavoTimestamp {

	private final long microseconds;

	/** The current time. */
	public DordavoTimestamp() {
		// The clock only gives milliseconds, so the last three digits are always zero here.
		this(System.currentTimeMillis() * 1000L);
	}

	public DordavoTimestamp(long microseconds) {
		this.microseconds = microseconds;
	}

	/** The time as a local date. */
	public Date toDate() {
		// Integer division drops the sub-millisecond part: 1500 microseconds becomes 1
		// millisecond.
		return new Date(microseconds / 1000L);
	}
}
