/*
 * Holds a signal code and the FamilyTask it concerns, with a getter and setter for each;
 * TASK_ADDED is the only code declared here.
 */
package com.torterio.android.treeknow.ui.family.event;

import com.torterio.android.treeknow.ui.family.model.FamilyTask;

public class TaskUpdateEvent {

	public static final int TASK_ADDED = 0x00;
	
	private int singal;
	private FamilyTask task;
	
	public int getSingal() {
		return singal;
	}

	public void setSingal(int singal) {
		this.singal = singal;
	}

	public FamilyTask getTask() {
		return task;
	}

	public void setTask(FamilyTask task) {
		this.task = task;
	}
	
}
