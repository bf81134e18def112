/*
 * Mutable holder of one device's row in a weekly report, built from seven groups of fields with
 * the same shape, Monday through Sunday. Within a group, the label, the single remark and the date
 * each hold one String, and each new setter call replaces it. Status, remarks and completion
 * details are lists that only grow, one entry per call, in call order, and this class offers no
 * way to clear or shorten them. Entries at the same index of the three lists belong together only
 * if callers add to all three each time.
 */
package com.parablu.pcbd.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One device's weekly activity, per weekday: its label, its date, and the status, remark and
 * completion entries recorded for it. Each of the three list setters adds one entry.
 */
public class EmailProps {

	/**
	 * Day label; it has a setter but no getter in this class, and the singular remark below is the
	 * same.
	 */
	private String monday;
	/**
	 * A single String, separate from the mondayRemarks list: setMondayRemark replaces it, while
	 * setMondayRemarks appends to the list.
	 */
	private String mondayRemark;
	private String mondayDate;
	/**
	 * Created once and never reassigned, so the getter never returns null and a fresh object
	 * reports an empty list.
	 */
	private final List<String> mondayStatus = new ArrayList<>();
	private final List<String> mondayRemarks = new ArrayList<>();
	private final List<String> mondayComplitionDetails = new ArrayList<>();

	/**
	 * Tuesday's fields repeat Monday's layout. Each day owns its own list objects, so entries
	 * added for one day never show under another.
	 */
	private String tuesday;
	private String tuesdayRemark;
	private String tuesdayDate;
	private final List<String> tuesdayStatus = new ArrayList<>();
	private final List<String> tuesdayRemarks = new ArrayList<>();
	private final List<String> tuesdayComplitionDetails = new ArrayList<>();

	/**
	 * Wednesday group, with the same layout and rules as Monday's.
	 */
	private String wednesday;
	private String wednesdayRemark;
	private String wednesdayDate;
	private final List<String> wednesdayStatus = new ArrayList<>();
	private final List<String> wednesdayRemarks = new ArrayList<>();
	private final List<String> wednesdayComplitionDetails = new ArrayList<>();

	/**
	 * Thursday group; as for every day, the date is independent of the list entries and is never
	 * checked against them.
	 */
	private String thursday;
	private String thursdayRemark;
	private String thursdayDate;
	private final List<String> thursdayStatus = new ArrayList<>();
	private final List<String> thursdayRemarks = new ArrayList<>();
	private final List<String> thursdayComplitionDetails = new ArrayList<>();

	/**
	 * Friday group, laid out like Monday's.
	 */
	private String friday;
	private String fridayRemark;
	private String fridayDate;
	private final List<String> fridayStatus = new ArrayList<>();
	private final List<String> fridayRemarks = new ArrayList<>();
	private final List<String> fridayComplitionDetails = new ArrayList<>();

	/**
	 * Saturday group, laid out like Monday's.
	 */
	private String saturday;
	private String saturdayRemark;
	private String saturdayDate;
	private final List<String> saturdayStatus = new ArrayList<>();
	private final List<String> saturdayRemarks = new ArrayList<>();
	private final List<String> saturdayComplitionDetails = new ArrayList<>();

	/**
	 * Sunday group, the last of the seven.
	 */
	private String sunday;
	private String sundayRemark;
	private String sundayDate;
	private final List<String> sundayStatus = new ArrayList<>();
	private final List<String> sundayRemarks = new ArrayList<>();
	private final List<String> sundayComplitionDetails = new ArrayList<>();

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public void setMondayRemark(String mondayRemark) {
		this.mondayRemark = mondayRemark;
	}

	/**
	 * Null until setMondayDate is called.
	 */
	public String getMondayDate() {
		return mondayDate;
	}

	public void setMondayDate(String mondayDate) {
		this.mondayDate = mondayDate;
	}

	/**
	 * Returns the live list, not a copy, so anything a caller adds or removes through it changes
	 * this object.
	 */
	public List<String> getMondayStatus() {
		return mondayStatus;
	}

	/**
	 * Despite its name it appends: setMondayStatus("a") followed by setMondayStatus("b") leaves
	 * the list as [a, b].
	 */
	public void setMondayStatus(String mondayStatus) {
		this.mondayStatus.add(mondayStatus);
	}

	public List<String> getMondayRemarks() {
		return mondayRemarks;
	}

	/**
	 * A null argument is stored as a null element and still grows the list by one.
	 */
	public void setMondayRemarks(String mondayRemarks) {
		this.mondayRemarks.add(mondayRemarks);
	}

	public List<String> getMondayComplitionDetails() {
		return mondayComplitionDetails;
	}

	/**
	 * Appends, so this list can end up longer than the status list if calls are not paired.
	 */
	public void setMondayComplitionDetails(String mondayComplitionDetails) {
		this.mondayComplitionDetails.add(mondayComplitionDetails);
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	/**
	 * Replaces the single remark; appending goes through setTuesdayRemarks instead.
	 */
	public void setTuesdayRemark(String tuesdayRemark) {
		this.tuesdayRemark = tuesdayRemark;
	}

	public String getTuesdayDate() {
		return tuesdayDate;
	}

	public void setTuesdayDate(String tuesdayDate) {
		this.tuesdayDate = tuesdayDate;
	}

	public List<String> getTuesdayStatus() {
		return tuesdayStatus;
	}

	/**
	 * Appends; after three calls, getTuesdayStatus().size() is 3.
	 */
	public void setTuesdayStatus(String tuesdayStatus) {
		this.tuesdayStatus.add(tuesdayStatus);
	}

	public List<String> getTuesdayRemarks() {
		return tuesdayRemarks;
	}

	public void setTuesdayRemarks(String tuesdayRemarks) {
		this.tuesdayRemarks.add(tuesdayRemarks);
	}

	public List<String> getTuesdayComplitionDetails() {
		return tuesdayComplitionDetails;
	}

	public void setTuesdayComplitionDetails(String tuesdayComplitionDetails) {
		this.tuesdayComplitionDetails.add(tuesdayComplitionDetails);
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public void setWednesdayRemark(String wednesdayRemark) {
		this.wednesdayRemark = wednesdayRemark;
	}

	public String getWednesdayDate() {
		return wednesdayDate;
	}

	public void setWednesdayDate(String wednesdayDate) {
		this.wednesdayDate = wednesdayDate;
	}

	/**
	 * Live list; clearing it through this getter is the only way to empty Wednesday's statuses.
	 */
	public List<String> getWednesdayStatus() {
		return wednesdayStatus;
	}

	public void setWednesdayStatus(String wednesdayStatus) {
		this.wednesdayStatus.add(wednesdayStatus);
	}

	public List<String> getWednesdayRemarks() {
		return wednesdayRemarks;
	}

	public void setWednesdayRemarks(String wednesdayRemarks) {
		this.wednesdayRemarks.add(wednesdayRemarks);
	}

	public List<String> getWednesdayComplitionDetails() {
		return wednesdayComplitionDetails;
	}

	public void setWednesdayComplitionDetails(String wednesdayComplitionDetails) {
		this.wednesdayComplitionDetails.add(wednesdayComplitionDetails);
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public void setThursdayRemark(String thursdayRemark) {
		this.thursdayRemark = thursdayRemark;
	}

	public String getThursdayDate() {
		return thursdayDate;
	}

	public void setThursdayDate(String thursdayDate) {
		this.thursdayDate = thursdayDate;
	}

	public List<String> getThursdayStatus() {
		return thursdayStatus;
	}

	public void setThursdayStatus(String thursdayStatus) {
		this.thursdayStatus.add(thursdayStatus);
	}

	public List<String> getThursdayRemarks() {
		return thursdayRemarks;
	}

	public void setThursdayRemarks(String thursdayRemarks) {
		this.thursdayRemarks.add(thursdayRemarks);
	}

	public List<String> getThursdayComplitionDetails() {
		return thursdayComplitionDetails;
	}

	public void setThursdayComplitionDetails(String thursdayComplitionDetails) {
		this.thursdayComplitionDetails.add(thursdayComplitionDetails);
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public void setFridayRemark(String fridayRemark) {
		this.fridayRemark = fridayRemark;
	}

	public String getFridayDate() {
		return fridayDate;
	}

	public void setFridayDate(String fridayDate) {
		this.fridayDate = fridayDate;
	}

	public List<String> getFridayStatus() {
		return fridayStatus;
	}

	public void setFridayStatus(String fridayStatus) {
		this.fridayStatus.add(fridayStatus);
	}

	public List<String> getFridayRemarks() {
		return fridayRemarks;
	}

	public void setFridayRemarks(String fridayRemarks) {
		this.fridayRemarks.add(fridayRemarks);
	}

	public List<String> getFridayComplitionDetails() {
		return fridayComplitionDetails;
	}

	/**
	 * Each call adds one completion entry, so calling it twice with the same text keeps both
	 * copies.
	 */
	public void setFridayComplitionDetails(String fridayComplitionDetails) {
		this.fridayComplitionDetails.add(fridayComplitionDetails);
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public void setSaturdayRemark(String saturdayRemark) {
		this.saturdayRemark = saturdayRemark;
	}

	/**
	 * Returns whatever was last set, or null; the text is stored with no format check.
	 */
	public String getSaturdayDate() {
		return saturdayDate;
	}

	public void setSaturdayDate(String saturdayDate) {
		this.saturdayDate = saturdayDate;
	}

	public List<String> getSaturdayStatus() {
		return saturdayStatus;
	}

	public void setSaturdayStatus(String saturdayStatus) {
		this.saturdayStatus.add(saturdayStatus);
	}

	public List<String> getSaturdayRemarks() {
		return saturdayRemarks;
	}

	public void setSaturdayRemarks(String saturdayRemarks) {
		this.saturdayRemarks.add(saturdayRemarks);
	}

	public List<String> getSaturdayComplitionDetails() {
		return saturdayComplitionDetails;
	}

	public void setSaturdayComplitionDetails(String saturdayComplitionDetails) {
		this.saturdayComplitionDetails.add(saturdayComplitionDetails);
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}

	public void setSundayRemark(String sundayRemark) {
		this.sundayRemark = sundayRemark;
	}

	public String getSundayDate() {
		return sundayDate;
	}

	public void setSundayDate(String sundayDate) {
		this.sundayDate = sundayDate;
	}

	public List<String> getSundayStatus() {
		return sundayStatus;
	}

	public void setSundayStatus(String sundayStatus) {
		this.sundayStatus.add(sundayStatus);
	}

	public List<String> getSundayRemarks() {
		return sundayRemarks;
	}

	/**
	 * Adds to the Sunday remarks list and leaves the singular sundayRemark from setSundayRemark
	 * untouched.
	 */
	public void setSundayRemarks(String sundayRemarks) {
		this.sundayRemarks.add(sundayRemarks);
	}

	public List<String> getSundayComplitionDetails() {
		return sundayComplitionDetails;
	}

	public void setSundayComplitionDetails(String sundayComplitionDetails) {
		this.sundayComplitionDetails.add(sundayComplitionDetails);
	}
}
