/*
 * Drives a fling's inertia on a WheelView. Each run moves the wheel's total scroll by a hundredth
 * of the current speed, lowers the speed by 20 toward zero, and posts a redraw message to the
 * view's handler. Once the speed is 20 or less, it cancels the scheduled work and posts a settle
 * message instead. The speed is kept between runs, so one instance serves one fling.
 */
package com.ralmerix.dashcamwheelview.timer;

import com.ralmerix.dashcamwheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

	private float mCurrentVelocityY;
	private final float mFirstVelocityY;
	private final WheelView mWheelView;

	public InertiaTimerTask(WheelView wheelView, float velocityY) {
		super();
		this.mWheelView = wheelView;
		this.mFirstVelocityY = velocityY;
		// Integer.MAX_VALUE marks that the first run has not happened yet; that run replaces it
		// with the starting speed, capped at ±2000.
		this.mCurrentVelocityY = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		if(mCurrentVelocityY == Integer.MAX_VALUE) {
			if(Math.abs(mFirstVelocityY) > 2000F){
				mCurrentVelocityY = mFirstVelocityY > 0 ?  2000F : -2000F;
			}else{
				mCurrentVelocityY = mFirstVelocityY;
			}
		}
		if (Math.abs(mCurrentVelocityY) >= 0F 
				&& Math.abs(mCurrentVelocityY) <= 20F) {
			mWheelView.cancelFuture();
			// smooth scroll to the nearest item
			mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_SETTLE);
			return;
		}
		// At the 2000 cap this moves 20 pixels per tick, and with the 20-per-tick decay the fling
		// moves for 99 ticks before it settles.
		int dy = (int)(mCurrentVelocityY / 100F);
		mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
		if (!mWheelView.isLoop()) {
			float itemHeight = mWheelView.getItemHeight();
			float top = - mWheelView.getInitPosition() * itemHeight;
			float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;

			// Within a quarter item of an end, the edge becomes the position from before this
			// tick, so the check below rolls the move back and sets a speed of 40 pointing away
			// from the edge. That speed decays to 20 and settles on the next tick.
			if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
				top = mWheelView.getTotalScrollY() + dy;
			} else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
				bottom = mWheelView.getTotalScrollY() + dy;
			}

			if (mWheelView.getTotalScrollY() <= top) {
				mCurrentVelocityY = 40F;
				mWheelView.setTotalScrollY((int) top);
			} else if (mWheelView.getTotalScrollY() >= bottom) {
				mWheelView.setTotalScrollY((int) bottom);
				mCurrentVelocityY = -40F;
			}
		}
		if (mCurrentVelocityY < 0F) {
			mCurrentVelocityY += 20F;
		} else {
			mCurrentVelocityY -= 20F;
		}
		// redraw the wheel
		mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_INVALIDATE);
	}

}
