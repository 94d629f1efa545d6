/*
 * Draws a row of dots whose size follows count. addItem and removeItem change the count and
 * request a new layout; setSelected only redraws. removeItem keeps the white dot on the same page
 * after a removal and never moves the selection below 0.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page, the selected one drawn white.
 */
public class ViewFlingerScroller extends View {

	/**
	 * Each dot gets a square cell this many pixels wide; the dot is drawn in the middle of its
	 * cell.
	 */
	private static final int DOT_SPACE = 16;
	private static final int DOT_RADIUS = 4;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int selected;

	public ViewFlingerScroller(Context context) {
		super(context);
	}

	public void setSelected(int position) {
		selected = position;
		invalidate();
	}

	public void addItem() {
		count++;
		requestLayout();
	}

	public void removeItem(int position) {
		count--;
		// With count 3 and selected 2, removing page 0 gives count 2 and selected 1, because an
		// earlier page went. Removing page 2 while it is selected gives selected == count, which
		// is past the end, so the selection also drops to 1.
		if (selected > 0 && (position < selected || selected == count)) {
			selected--;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs. Three dots measure 48 by 16 pixels.
		setMeasuredDimension(count * DOT_SPACE, DOT_SPACE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
			// Dot i is centred at x = i*16 + 8 and y = 8 with radius 4, so dot 2 is centred at
			// (40, 8).
			canvas.drawCircle(i * DOT_SPACE + DOT_SPACE / 2, DOT_SPACE / 2, DOT_RADIUS, paint);
		}
	}
}
