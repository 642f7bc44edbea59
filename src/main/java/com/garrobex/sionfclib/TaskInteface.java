package com.garrobex.sionfclib;

/** Starts one task of the current job. */
public interface TaskInteface {
	/**
	 * taskNum selects which task of the current job starts.
	 */
	void startTask(int taskNum);
}
