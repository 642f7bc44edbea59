/*
 * Holds an id, a first-in first-out queue of integer task codes and an active flag that startJob
 * and endJob toggle. nextTask and dequeue both drain the queue from the front.
 */
package com.garrobex.sionfclib;

import java.util.Vector;

public class Job {
	public Job(int id)
	{
		jobId = id;
	}
	public void enqueue(int i)
	{
		queue.add(i);
	}
	
	public void removeFromQueue(int i)
	{
		// Boxing selects Vector.remove(Object), so the first matching value is removed, not the
		// element at index i.
		queue.remove(Integer.valueOf(i));
	}
	public int dequeue()
	{
		// -1 marks an empty queue.
		if (queue.size() == 0)return -1;
		return queue.remove(0);
	}
	
	public boolean isJobActive()
	{
		BasicChip.logger.putt("Job.isJobActive %b\n",active);
		return active;
	}
	
	public void startJob()
	{
		BasicChip.logger.putt("Job.startJob!!!!!!!!\n");
		active = true;
	}
	
	public void endJob()
	{
		BasicChip.logger.putt("Job.endJob!!!!!!!!!\n");
		active = false;
	}
	
	public int getJobId()
	{
		return jobId;
	}

	public boolean hasMoreTasks()
	{
		return !queue.isEmpty();
	}

	/**
	 * Takes the next task off the queue, in the order the tasks were enqueued; -1 when none is left.
	 */
	public int nextTask()
	{
		return dequeue();
	}
	
	protected Vector<Integer> queue = new Vector<Integer>();
	protected boolean active;
	
	protected int jobId;
}
