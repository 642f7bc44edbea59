package com.garrobex.sionfclib;

/** What a chip reports to its owner: messages for the user, and the end of each job. */
public interface BasicChipInterface {
	void showMessage(String msg);

	/**
	 * @param jobId the id the job was created with
	 * @param error 0 when the job succeeded, else the chip's error code
	 */
	void jobDone(int jobId, int error);
}
