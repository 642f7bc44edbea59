// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public interface TaskInteface {
	void startTask(int taskNum);
}
