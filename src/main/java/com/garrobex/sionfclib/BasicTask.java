// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class BasicTask {
	public int getTaskId() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int nextStep() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void reset() {
		throw new UnsupportedOperationException("scaffold");
	}
}
