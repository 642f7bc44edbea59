package com.garrobex.sionfclib;

/**
 * One task of a job: an id and the steps the chip runs for it, in order. BasicChip.advanceToNextTask
 * hands each step to runTask, and asks the job for the next task once nextStep has none left.
 */
public class BasicTask {
	protected final int taskId;

	protected final int[] steps;

	/** Index of the step nextStep gives next. */
	protected int current;

	public BasicTask(int taskId, int... steps) {
		this.taskId = taskId;
		this.steps = steps.clone();
	}

	public int getTaskId() {
		return taskId;
	}

	/**
	 * @return the next step, or -1 once every step has been given
	 */
	public int nextStep() {
		return current < steps.length ? steps[current++] : -1;
	}

	/** Rewinds the task, so it can run again from its first step. */
	public void reset() {
		current = 0;
	}
}
