// Stand-in for the gafmedia Graph library's ViewPieChart: draws each item as a ring arc.
package com.gafmedia.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPieChart extends View {
	private int width, height, thickness, startAngle, backgroundColor, total;
	private List<PieItem> items = new ArrayList<PieItem>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewPieChart(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setGeometry(int width, int height, int thickness, int gapLeft, int gapTop, int gapRight, int startAngle) {
		this.width = width;
		this.height = height;
		this.thickness = thickness;
		this.startAngle = startAngle;
	}

	public void setSkinParams(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setData(List<PieItem> items, int total) {
		this.items = items;
		this.total = total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		float half = thickness / 2f;
		RectF oval = new RectF(half, half, width - half, height - half);
		paint.setStrokeWidth(thickness);
		float angle = startAngle;
		for (PieItem item : items) {
			float sweep = item.Count * 360f / total;
			paint.setColor(item.Color);
			canvas.drawArc(oval, angle, sweep, false, paint);
			angle += sweep;
		}
	}
}
