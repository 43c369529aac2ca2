/*
 * Lazily created single holder of the theme DatePicker reads on each draw; it starts with
 * DPBaseTheme's colours until initCalendar replaces them.
 */
package com.ralmerix.dashcampiickerdate.bizs.themes;

/**
 * Holds the theme every DatePicker draws with.
 */
public final class DPTManager {

	private static DPTManager sManager;

	private DPBaseTheme theme = new DPBaseTheme();

	private DPTManager() {
	}

	public static DPTManager getInstance() {
		if (sManager == null) {
			sManager = new DPTManager();
		}
		return sManager;
	}

	public void initCalendar(DPBaseTheme theme) {
		this.theme = theme;
	}

	public DPBaseTheme getTheme() {
		return theme;
	}
}
