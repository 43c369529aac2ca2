/*
 * Draws one month as a fixed 8-row by 7-column grid and turns taps into picked days. onMeasure
 * makes rows as tall as a column is wide. onDraw reads the current theme and language on every
 * pass, lays the days out from the weekday column of the 1st, and marks the picked day, today and
 * any decor. onTouchEvent maps a lift point back to a day with the same arithmetic, stores it and
 * reports it. Days are compared as unpadded strings from dateString.
 */
package com.ralmerix.dashcampiickerdate.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmerix.dashcampiickerdate.bizs.decors.DPDecor;
import com.ralmerix.dashcampiickerdate.bizs.languages.DPLManager;
import com.ralmerix.dashcampiickerdate.bizs.themes.DPBaseTheme;
import com.ralmerix.dashcampiickerdate.bizs.themes.DPTManager;
import com.ralmerix.dashcampiickerdate.cons.DPMode;
import com.ralmerix.dashcampiickerdate.utils.MeasureUtil;

import java.util.Calendar;

/**
 * One month as a grid: a title row (month and year), a row of week day titles from Sunday, then
 * six rows of seven day cells. Colours come from DPTManager's theme, titles from DPLManager's
 * language. In SINGLE mode a tapped day becomes the picked one and is reported as "yyyy-M-d".
 */
public class DatePicker extends View {

	/** Title row, week day row and six rows of days. */
	private static final int ROWS = 8;
	private static final int COLUMNS = 7;

	private int year;
	/** 1 to 12. */
	private int month;
	/**
	 * Null until setMode is called; only SINGLE lets a tap pick a day, so with no mode taps are
	 * ignored.
	 */
	private DPMode mode;
	private boolean useAnimate;
	private boolean canMoveHOR;
	private boolean canMoveVER;
	private boolean festivalDisplay;
	private boolean deferredDisplay;
	private boolean holidayDisplay;
	private boolean todayDisplay = true;
	private DPDecor dpDecor;
	private OnDatePickedListener onDatePickedListener;
	/**
	 * Null until the first valid tap; onDraw marks a cell only when its string matches, so the
	 * mark is absent on other months.
	 */
	private String pickedDate;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint decorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect cell = new Rect();

	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to keep month in 1 to 12.
		month = today.get(Calendar.MONTH) + 1;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Shows the given month; month runs from 1 to 12.
	 */
	public void initDate(int year, int month) {
		this.year = year;
		this.month = month;
		invalidate();
	}

	public void setMode(DPMode mode) {
		this.mode = mode;
	}

	public void setUseAnimate(boolean useAnimate) {
		this.useAnimate = useAnimate;
	}

	public void setCanMoveHOR(boolean canMoveHOR) {
		this.canMoveHOR = canMoveHOR;
	}

	public void setCanMoveVER(boolean canMoveVER) {
		this.canMoveVER = canMoveVER;
	}

	public void setFestivalDisplay(boolean festivalDisplay) {
		this.festivalDisplay = festivalDisplay;
	}

	public void setDeferredDisplay(boolean deferredDisplay) {
		this.deferredDisplay = deferredDisplay;
	}

	public void setHolidayDisplay(boolean holidayDisplay) {
		this.holidayDisplay = holidayDisplay;
	}

	/**
	 * Whether today gets a circle behind its number.
	 */
	public void setTodayDisplay(boolean todayDisplay) {
		this.todayDisplay = todayDisplay;
		invalidate();
	}

	public void setDPDecor(DPDecor decor) {
		this.dpDecor = decor;
		invalidate();
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.onDatePickedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 320dp is the wanted width when the parent leaves it open; resolveSize keeps it within
		// the parent's limits.
		int width = resolveSize(MeasureUtil.dp2px(getContext(), 320F), widthMeasureSpec);
		// Integer division gives rows as tall as a column is wide: a width of 700 gives 700 / 7 *
		// 8 = 800.
		int height = resolveSize(width / COLUMNS * ROWS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return getWidth() / (float) COLUMNS;
	}

	private float rowHeight() {
		return getHeight() / (float) ROWS;
	}

	/** Weekday column (0 = Sunday) of the month's first day. */
	private int firstColumn() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// Clearing dropped the current time, so this is the exact 1st; DAY_OF_WEEK runs from
		// SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY gives 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private String dateString(int day) {
		// No zero padding, matching the today string built the same way in onDraw, so equals can
		// compare them.
		return year + "-" + month + "-" + day;
	}

	private void setCell(int row, int column) {
		float w = cellWidth();
		float h = rowHeight();
		cell.set((int) (column * w), (int) (row * h), (int) ((column + 1) * w), (int) ((row + 1) * h));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DPBaseTheme theme = DPTManager.getInstance().getTheme();
		DPLManager language = DPLManager.getInstance();
		float w = cellWidth();
		float h = rowHeight();
		paint.setTextSize(h * 0.4F);
		// ascent is negative and descent positive, so this offset centres the glyphs vertically on
		// a given y.
		float textOffset = -(paint.ascent() + paint.descent()) / 2F;

		canvas.drawColor(theme.colorBG());

		// Title rows.
		paint.setColor(theme.colorTitleBG());
		canvas.drawRect(0F, 0F, getWidth(), h * 2F, paint);
		paint.setColor(theme.colorTitle());
		// month must be 1 to 12 here, as it indexes titleMonth by month - 1.
		canvas.drawText(language.titleMonth()[month - 1] + " " + year, getWidth() / 2F, h / 2F + textOffset, paint);
		String[] week = language.titleWeek();
		for (int column = 0; column < COLUMNS; column++) {
			canvas.drawText(week[column], column * w + w / 2F, h * 1.5F + textOffset, paint);
		}

		// Lines between the day rows and columns.
		paint.setColor(theme.colorDivider());
		for (int row = 2; row <= ROWS; row++) {
			canvas.drawLine(0F, row * h, getWidth(), row * h, paint);
		}
		for (int column = 1; column < COLUMNS; column++) {
			canvas.drawLine(column * w, h * 2F, column * w, getHeight(), paint);
		}

		Calendar now = Calendar.getInstance();
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		int first = firstColumn();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			// With the 1st in column 3, day 5 is position 7, so row 3, column 0; the largest
			// position, 6 + 30, still falls in row 7.
			int position = first + day - 1;
			int column = position % COLUMNS;
			setCell(2 + position / COLUMNS, column);
			String date = dateString(day);
			boolean picked = date.equals(pickedDate);
			if (picked) {
				paint.setColor(theme.colorSelectBG());
				canvas.drawRect(cell, paint);
			}
			if (todayDisplay && date.equals(today)) {
				paint.setColor(theme.colorBGCircle());
				canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), Math.min(w, h) * 0.4F, paint);
			}
			if (dpDecor != null) {
				// Reset before each cell so settings the decor left on the paint do not carry
				// over.
				decorPaint.reset();
				dpDecor.drawDecorBG(canvas, cell, decorPaint, date);
			}
			// The picked colour wins over the weekend colour; columns 0 and 6 are Sunday and
			// Saturday.
			if (picked) {
				paint.setColor(theme.colorSelect());
			} else if (column == 0 || column == COLUMNS - 1) {
				paint.setColor(theme.colorWeekend());
			} else {
				paint.setColor(theme.colorG());
			}
			canvas.drawText(String.valueOf(day), cell.exactCenterX(), cell.exactCenterY() + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			performClick();
			int row = (int) (event.getY() / rowHeight());
			int column = (int) (event.getX() / cellWidth());
			// Inverse of the layout in onDraw: with the 1st in column 3, a tap in row 2, column 5
			// gives day 3; cells before the 1st give 0 or less.
			int day = (row - 2) * COLUMNS + column - firstColumn() + 1;
			// column < COLUMNS catches a lift at the right edge, where x / cellWidth reaches 7;
			// rows 0 and 1 are titles and never pick.
			if (mode == DPMode.SINGLE && row >= 2 && column < COLUMNS && day >= 1 && day <= daysInMonth()) {
				pickedDate = dateString(day);
				invalidate();
				if (onDatePickedListener != null) {
					onDatePickedListener.onDatePicked(pickedDate);
				}
			}
		}
		// Consuming every event, ACTION_DOWN included, is what makes the view receive the later
		// ACTION_UP.
		return true;
	}
}
