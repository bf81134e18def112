/*
 * Declares the seven weekdays as an enum, Monday first.
 */
package Utility.com.parablu;

public class WeeklyMailChanges {

	public enum DaysEnum {
		MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
	}
}
