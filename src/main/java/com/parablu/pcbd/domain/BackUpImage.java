/*
 * Read-only view of one backed-up file version: its device path, file name and last server
 * modification time.
 */
package com.parablu.pcbd.domain;

/**
 * One backed-up version of a file.
 */
public class BackUpImage {

	private String devicePath;
	private String fileName;
	private long lastServerModifiedTime;

	public String getDevicePath() {
		return devicePath;
	}

	public String getFileName() {
		return fileName;
	}

	public long getLastServerModifiedTime() {
		return lastServerModifiedTime;
	}
}
