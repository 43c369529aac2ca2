package com.ralmerix.dashcampiickerdate.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Extra drawing for the DatePicker's day cells; override what is wanted.
 */
public class DPDecor {

	/**
	 * Called for each day cell before its number is drawn.
	 *
	 * @param canvas the DatePicker's canvas
	 * @param rect   the cell
	 * @param paint  a paint free for use
	 * @param data   the cell's date, "yyyy-M-d"
	 */
	public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
	}
}
