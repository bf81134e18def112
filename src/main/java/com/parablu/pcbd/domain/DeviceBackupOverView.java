/*
 * Holds a device's agent installation time and its last successful backup as text; only the
 * installation time has a setter here.
 */
package com.parablu.pcbd.domain;

public class DeviceBackupOverView {

	/** Epoch milliseconds of the agent's installation, as text. */
	private String epaInstallationDate;
	private String lastSuccessfulBkp;

	public String getEpaInstallationDate() {
		return epaInstallationDate;
	}

	public void setEpaInstallationDate(String epaInstallationDate) {
		this.epaInstallationDate = epaInstallationDate;
	}

	public String getLastSuccessfulBkp() {
		return lastSuccessfulBkp;
	}
}
