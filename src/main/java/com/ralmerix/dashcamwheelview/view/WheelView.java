package com.ralmerix.dashcamwheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.ralmerix.dashcamwheelview.adapter.WheelAdapter;
import com.ralmerix.dashcamwheelview.interfaces.IPickerViewData;
import com.ralmerix.dashcamwheelview.listener.OnItemSelectedListener;
import com.ralmerix.dashcamwheelview.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Vertical wheel showing the adapter's items, the item in the middle being the current one.
 * The scroll offset totalScrollY counts pixels from initPosition toward later items; dragging
 * moves it, and a fling runs InertiaTimerTask, which posts MSG_INVALIDATE (redraw) and finally
 * MSG_SETTLE (settle on the nearest item and report it) to getHandler().
 */
public class WheelView extends View {

	public static final int MSG_INVALIDATE = 1000;
	public static final int MSG_SETTLE = 2000;

	/**
	 * This handler runs on the main looper, so messages posted from the fling thread redraw and
	 * settle on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_INVALIDATE) {
				invalidate();
			} else if (msg.what == MSG_SETTLE) {
				settle();
			}
		}
	};

	/**
	 * One scheduling thread per view; the fling task runs on it.
	 */
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> mFuture;

	private WheelAdapter adapter;
	private OnItemSelectedListener onItemSelectedListener;

	private boolean isLoop = true;
	private int itemsVisible = 5;
	private int initPosition = 0;
	private int selectedItem = 0;
	// Written by the fling task's thread and read on the main thread.
	private volatile float totalScrollY = 0F;
	private float itemHeight;

	private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

	private VelocityTracker velocityTracker;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		paintOuterText.setTextSize(textSize);
		paintOuterText.setColor(0xFFA8A8A8);
		paintOuterText.setTextAlign(Paint.Align.CENTER);
		paintCenterText.setTextSize(textSize);
		paintCenterText.setColor(0xFF2A2A2A);
		paintCenterText.setTextAlign(Paint.Align.CENTER);
		paintDivider.setColor(0xFFD5D5D5);
		itemHeight = textSize * 2F;
	}

	public void setCyclic(boolean cyclic) {
		isLoop = cyclic;
		invalidate();
	}

	/**
	 * An even count is shown as the next odd one, so the current item sits whole in the middle.
	 */
	public void setItemsVisibleCount(int visibleCount) {
		if (visibleCount > 0) {
			// An even count becomes the next odd one, e.g. 4 becomes 5.
			itemsVisible = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
			requestLayout();
		}
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// If the new adapter is shorter than initPosition, the wheel restarts at item 0. An empty
		// adapter also resets to 0.
		if (initPosition >= getItemsCount()) {
			initPosition = 0;
			selectedItem = 0;
		}
		// The offset counts from initPosition, so it is zeroed to show that item in the middle.
		totalScrollY = 0F;
		requestLayout();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	/**
	 * Shows the item at currentItem in the middle, without reporting it.
	 */
	public void setCurrentItem(int currentItem) {
		// A running fling is stopped first, so it cannot overwrite the new offset.
		cancelFuture();
		initPosition = currentItem;
		selectedItem = currentItem;
		// The offset is re-based on the new item, so the old scroll does not carry over.
		totalScrollY = 0F;
		invalidate();
	}

	// Synchronized with scrollBy, so a task that ends at once still finds its own future here.
	public synchronized void cancelFuture() {
		if (mFuture != null && !mFuture.isCancelled()) {
			// cancel(true) also interrupts the task if a step is running.
			mFuture.cancel(true);
			mFuture = null;
		}
	}

	/**
	 * Returns this view's own handler, so InertiaTimerTask can post to it even while the view is
	 * not attached, when View.getHandler would give null.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	public float getTotalScrollY() {
		return totalScrollY;
	}

	public void setTotalScrollY(float totalScrollY) {
		this.totalScrollY = totalScrollY;
	}

	public boolean isLoop() {
		return isLoop;
	}

	public float getItemHeight() {
		return itemHeight;
	}

	public int getInitPosition() {
		return initPosition;
	}

	public int getItemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	/**
	 * Starts a fling with the given velocity (pixels per second; negative moves toward later items).
	 */
	private synchronized void scrollBy(float velocityY) {
		cancelFuture();
		// A delay of 0 runs the first step at once. Each later step starts 5 ms after the previous
		// one ends.
		mFuture = mExecutor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 5,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Snaps the offset to the nearest item (within the ends when not looping), makes it the
	 * selected item and reports it.
	 */
	private void settle() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Rounded to the nearest item: with itemHeight 60, an offset of 100 is 1.67 items, so 2.
		int change = Math.round(totalScrollY / itemHeight);
		if (!isLoop) {
			// When not looping, the change is clamped so the result lies between item 0 and the
			// last item.
			change = Math.max(-initPosition, Math.min(count - 1 - initPosition, change));
		}
		// Setting the offset to a whole number of items makes onDraw show the item centred with no
		// partial shift.
		totalScrollY = change * itemHeight;
		selectedItem = wrapIndex(initPosition + change, count);
		invalidate();
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(selectedItem);
		}
	}

	private int wrapIndex(int index, int count) {
		// Java's % keeps the sign, so -1 % 5 is -1, and adding count gives 4.
		int wrapped = index % count;
		return wrapped < 0 ? wrapped + count : wrapped;
	}

	private String getContentText(Object item) {
		if (item == null) {
			// A null item, such as ArrayWheelAdapter gives for an index out of range, is shown as
			// an empty row.
			return "";
		}
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return item.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxTextWidth = 0F;
		for (int i = 0; i < getItemsCount(); i++) {
			// The width is sized to the widest item at the middle row's text size.
			maxTextWidth = Math.max(maxTextWidth, paintCenterText.measureText(getContentText(adapter.getItem(i))));
		}
		int width = resolveSize((int) maxTextWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// By default each visible row is twice the text size.
		int height = resolveSize((int) (paintCenterText.getTextSize() * 2F * itemsVisible), heightMeasureSpec);
		if (height > 0) {
			// itemHeight comes from the resolved height, so a height fixed by the layout is split
			// evenly among the visible rows.
			itemHeight = (float) height / itemsVisible;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2F;
		float centerX = getWidth() / 2F;
		// Lines above and below the middle row.
		canvas.drawLine(0F, centerY - itemHeight / 2F, getWidth(), centerY - itemHeight / 2F, paintDivider);
		canvas.drawLine(0F, centerY + itemHeight / 2F, getWidth(), centerY + itemHeight / 2F, paintDivider);
		if (count == 0) {
			return;
		}
		// Whole items scrolled past initPosition, and the pixels scrolled into the next one.
		int change = (int) Math.floor(totalScrollY / itemHeight);
		float partial = totalScrollY - change * itemHeight;
		// One extra row on each side draws the items sliding in at the edges during a partial
		// scroll. With 5 visible rows, i runs from -3 to 3.
		int half = itemsVisible / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = initPosition + change + i;
			if (isLoop) {
				index = wrapIndex(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			float rowCenterY = centerY + i * itemHeight - partial;
			// Only the row whose centre lies within half an item of the middle gets the dark
			// paint.
			Paint paint = Math.abs(rowCenterY - centerY) < itemHeight / 2F ? paintCenterText : paintOuterText;
			float baseline = rowCenterY - (paint.ascent() + paint.descent()) / 2F;
			canvas.drawText(getContentText(adapter.getItem(index)), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Touching the wheel stops a running fling.
				cancelFuture();
				lastY = event.getY();
				if (getParent() != null) {
					// This keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving up gives a positive dy, which moves toward later items.
				float dy = lastY - event.getY();
				lastY = event.getY();
				float scrollY = totalScrollY + dy;
				if (!isLoop) {
					// When not looping, the drag offset is clamped between item 0 and the last
					// item.
					float top = -initPosition * itemHeight;
					float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
					scrollY = Math.max(top, Math.min(bottom, scrollY));
				}
				totalScrollY = scrollY;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 1000 gives the velocity in pixels per second, the unit scrollBy expects. An
				// upward finger gives a negative value, toward later items.
				velocityTracker.computeCurrentVelocity(1000);
				scrollBy(velocityTracker.getYVelocity());
				velocityTracker.recycle();
				// The recycled tracker must not be used again, so the next gesture obtains a new
				// one.
				velocityTracker = null;
				break;
			default:
				break;
		}
		// Every event is consumed, so the view keeps the whole gesture.
		return true;
	}
}
