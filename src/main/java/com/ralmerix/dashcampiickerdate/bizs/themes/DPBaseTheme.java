package com.ralmerix.dashcampiickerdate.bizs.themes;

import android.graphics.Color;

/**
 * Colours of the DatePicker; override to change them.
 */
public class DPBaseTheme {

	/** Background of the whole view. */
	public int colorBG() {
		return Color.WHITE;
	}

	/** Background of the title rows (month title and week day titles). */
	public int colorTitleBG() {
		return 0xFFEEEEEE;
	}

	/** Text of the title rows. */
	public int colorTitle() {
		return 0xFF333333;
	}

	/** Day numbers on weekdays. */
	public int colorG() {
		return 0xFF333333;
	}

	/** Day numbers on Saturday and Sunday. */
	public int colorWeekend() {
		// DatePicker applies this by column, so it goes to columns 0 and 6 whatever the language's
		// titles say.
		return 0xFFE53935;
	}

	/** Lines between the day cells. */
	public int colorDivider() {
		return 0xFFDDDDDD;
	}

	/** Background of the picked day. */
	public int colorSelectBG() {
		return 0xFF2196F3;
	}

	/** Number of the picked day. */
	public int colorSelect() {
		return Color.WHITE;
	}

	/** Circle behind today, when today is displayed. */
	public int colorBGCircle() {
		// Alpha 0x44 keeps the circle see-through, because it is drawn over the picked background
		// and under the day number.
		return 0x442196F3;
	}
}
