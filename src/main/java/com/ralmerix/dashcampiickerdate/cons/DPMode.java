package com.ralmerix.dashcampiickerdate.cons;

/**
 * How the DatePicker picks dates: SINGLE picks one day per tap.
 */
public enum DPMode {
	/**
	 * DatePicker accepts a tap only in SINGLE; while no mode is set, taps pick nothing.
	 */
	SINGLE
}
