// Stand-in for the third-party ViewFlinger widget: a small horizontal pager, one child per screen.
package com.egoclean.android.widget.flinger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ViewFlinger extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChanging(View newScreen, int newScreenIndex);

		void onScreenChanged(View newScreen, int newScreenIndex);
	}

	private static final int SNAP_DURATION = 300;

	private Scroller scroller;
	private OnScreenChangeListener listener;
	private int currentScreen;
	private boolean locked;
	private boolean changePending;
	private float downX;
	private float lastX;
	private int touchSlop;

	public ViewFlinger(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void lockCurrentScreen() {
		locked = true;
	}

	public void unlockCurrentScreen() {
		locked = false;
	}

	public void snapToScreen(int screen, boolean animate) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (listener != null) {
			listener.onScreenChanging(getChildAt(currentScreen), currentScreen);
		}
		scroller.abortAnimation();
		if (animate) {
			scroller.startScroll(getScrollX(), 0, currentScreen * getWidth() - getScrollX(), 0, SNAP_DURATION);
			changePending = true;
			invalidate();
		} else {
			scrollTo(currentScreen * getWidth(), 0);
			notifyChanged();
		}
	}

	private void notifyChanged() {
		changePending = false;
		if (listener != null) {
			listener.onScreenChanged(getChildAt(currentScreen), currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (changePending) {
			notifyChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = getSuggestedMinimumHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			return false;
		}
		return !locked && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollBy((int) (lastX - ev.getX()), 0);
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dx = downX - ev.getX();
				int screen = currentScreen;
				if (dx > getWidth() / 4) {
					screen++;
				} else if (dx < -getWidth() / 4) {
					screen--;
				}
				snapToScreen(screen, true);
				break;
		}
		return true;
	}
}
