// Stand-in for the gafmedia Graph library's PieItem: one slice of ViewPieChart.
package com.gafmedia.Graph;

public class PieItem {
	public int Count;
	public String Label;
	public float Percent;
	public int Color;

	public PieItem(int count, String label, float percent, int color) {
		Count = count;
		Label = label;
		Percent = percent;
		Color = color;
	}
}
