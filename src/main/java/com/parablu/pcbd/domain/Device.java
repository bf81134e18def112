/*
 * Holds one device's name behind a plain getter and setter.
 */
package com.parablu.pcbd.domain;

public class Device {

	private String deviceName;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
