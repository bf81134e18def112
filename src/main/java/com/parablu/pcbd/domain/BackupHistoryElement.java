/*
 * Mutable row of a backup history listing: the batch, device, user and policy, its times, size,
 * action, file count and status, and the attempts behind it.
 */
package com.parablu.pcbd.domain;

import java.util.List;

/**
 * One backup batch as shown in the history; start and end times are "MM/dd/yyyy HH:mm:ss" text.
 */
public class BackupHistoryElement {

	private String batchId;
	private String deviceName;
	private String userName;
	private String policyName;
	private String startTime;
	private String endTime;
	private String uploadedSize;
	private String action;
	/**
	 * A primitive, so it reads 0 until set, unlike BackupAttempt's file count, which can be null.
	 */
	private int noOfFiles;
	private String status;
	/**
	 * Null until setBackupAttempts is called.
	 */
	private List<BackupAttempt> backupAttempts;

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	/**
	 * Null until set, as is every String field here.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setUploadedSize(String uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getNoOfFiles() {
		return noOfFiles;
	}

	public void setNoOfFiles(int noOfFiles) {
		this.noOfFiles = noOfFiles;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here.
	 */
	public void setBackupAttempts(List<BackupAttempt> backupAttempts) {
		this.backupAttempts = backupAttempts;
	}
}
