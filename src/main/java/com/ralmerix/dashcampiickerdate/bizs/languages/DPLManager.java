package com.ralmerix.dashcampiickerdate.bizs.languages;

/**
 * A language of the DatePicker (CN, EN), and the holder of the one in use, English until
 * initLanguage picks another.
 */
public abstract class DPLManager {

	/**
	 * Shared by every DatePicker. It is created as EN on first use unless initLanguage set another
	 * first.
	 */
	private static DPLManager sLanguage;

	public static DPLManager getInstance() {
		if (sLanguage == null) {
			sLanguage = new EN();
		}
		return sLanguage;
	}

	/**
	 * This is an instance method but it replaces the static language for all pickers, which read
	 * it on their next draw.
	 */
	public void initLanguage(DPLManager language) {
		sLanguage = language;
	}

	/** Names of the twelve months, January first. */
	public abstract String[] titleMonth();

	/** Titles of the seven week days, Sunday first. */
	public abstract String[] titleWeek();
}
