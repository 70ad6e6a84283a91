/*
 * Parcelable value holding a task id and name so that both can be written to and rebuilt from an
 * Android Parcel. Two instances are equal when both fields match.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfoSendTo implements Parcelable {

	private long taskId;
	private String taskName;
	
	
	public TaskInfoSendTo(){}
	public TaskInfoSendTo(Parcel in) {
		this.readFromParcel(in);
	}

	
	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	
	/**
	 * Must read in the same order writeToParcel writes: the long id, then the name.
	 */
	public void readFromParcel(Parcel in) {

		taskId = in.readLong();
		taskName = in.readString();

	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof TaskInfoSendTo)) {
			return false;
		}
		String otherName = ((TaskInfoSendTo) o).getTaskName();
		// The name comparison handles null on either side.
		return (otherName == null ? this.taskName == null : otherName.equals(this.taskName))
				&& ((TaskInfoSendTo) o).getTaskId() == this.taskId;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the id, so 4294967297 hashes to 1. This stays consistent
		// with equals, since equal objects share the same id.
		return (int) taskId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(taskId);
		dest.writeString(taskName);

	}

	public static final Parcelable.Creator<TaskInfoSendTo> CREATOR = new Creator<TaskInfoSendTo>() {

		@Override
		public TaskInfoSendTo createFromParcel(Parcel source) {
			return new TaskInfoSendTo(source);
		}

		@Override
		
		public TaskInfoSendTo[] newArray(int size) {

			return new TaskInfoSendTo[size];
		}

	};

}
