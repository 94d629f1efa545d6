/*
 * Static map behind a synchronized wrapper, so download threads and image jobs can use it at once.
 * Entries are never evicted, and init only empties it.
 */
package com.peldaro.android.web.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * URL-keyed bitmap memory cache shared by ImageDownloader and WebImageView.
 */
public class WebImageCache {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static void init(Context context)
	{
		cache.clear();
	}

	public static Bitmap get(String url)
	{
		return cache.get(url);
	}

	public static void put(String url, Bitmap bitmap)
	{
		cache.put(url, bitmap);
	}
}
