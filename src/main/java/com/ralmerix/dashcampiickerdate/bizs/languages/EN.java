/*
 * English DatePicker titles, a new array per call: full month names from January, three-letter
 * week days from Sunday.
 */
package com.ralmerix.dashcampiickerdate.bizs.languages;

public class EN extends DPLManager {

	@Override
	public String[] titleMonth() {
		return new String[]{"January", "February", "March", "April", "May", "June",
				"July", "August", "September", "October", "November", "December"};
	}

	@Override
	public String[] titleWeek() {
		return new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	}
}
