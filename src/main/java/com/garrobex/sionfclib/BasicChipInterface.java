// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public interface BasicChipInterface {
	void showMessage(String msg);

	void jobDone(int jobId, int error);
}
