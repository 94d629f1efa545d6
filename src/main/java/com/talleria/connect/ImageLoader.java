/*
 * Each DisplayImage call tags the view with its URL, then shows a cached bitmap at once or else
 * shows a stub and starts one thread per miss.
 */
package com.talleria.connect;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pridetro.R;

/**
 * Loads list images on a background thread into a memory cache and shows them on the main thread.
 */
public class ImageLoader {

	/**
	 * Keyed by URL and shared with the loading threads; entries stay until clearCache.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag marks the latest URL for this view, so a recycled row accepts only its own
		// image.
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.talleria_stub);
		new Thread() {
			public void run() {
				Bitmap b = null;
				try {
					InputStream in = new URL(url).openStream();
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
				}
				// A failed download keeps the stub and caches nothing, so the next call for this
				// URL tries again.
				if (b == null)
					return;
				cache.put(url, b);
				final Bitmap bitmap = b;
				handler.post(new Runnable() {
					public void run() {
						// If the view was rebound to another URL meanwhile, this bitmap is not
						// shown but stays cached.
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	public void clearCache() {
		cache.clear();
	}
}
