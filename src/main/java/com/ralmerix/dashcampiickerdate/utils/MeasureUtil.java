package com.ralmerix.dashcampiickerdate.utils;

import android.content.Context;

public final class MeasureUtil {

	private MeasureUtil() {
	}

	/**
	 * Converts dp to whole pixels for the context's screen density.
	 */
	public static int dp2px(Context context, float dp) {
		// The result is rounded to the nearest pixel: at density 2.625, 10 dp is 26.25, so 26 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
