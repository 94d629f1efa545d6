/*
 * List adapter pairing each image URL in data with the caption at the same index in texts. The row
 * count follows data, so texts must be at least as long. Layout and view ids are looked up by name
 * at runtime, and every row shares one ImageLoader.
 */
package com.talleria.connect;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] data;
	private String[] texts;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, String[] d, String[] t) {
		activity = a;
		data = d;
		texts = t;
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data == null ? 0 : data.length;
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, not the row's data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		View vi = convertView;
		// Inflates only when no recycled row is given; a reused row gets its new text and image
		// URL below.
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(res.getIdentifier("talleria_listview_item", "layout", pkg), parent, false);
		TextView text = (TextView) vi.findViewById(res.getIdentifier("text", "id", pkg));
		ImageView image = (ImageView) vi.findViewById(res.getIdentifier("image", "id", pkg));
		text.setText(texts[position]);
		// DisplayImage re-tags the reused ImageView, so an older row's pending image is not shown
		// here.
		imageLoader.DisplayImage(data[position], image);
		return vi;
	}
}
