package com.garrobex.sionfclib;

/** What a tag asks of the chip it sits in. */
public interface BasicTagInterface {
	/** @return the id of the task the chip is running */
	int getCurrentTask();

	void sendMsgToParent(String msg);
}
