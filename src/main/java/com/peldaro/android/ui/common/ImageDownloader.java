/*
 * One downloader instance is created on first use, and the context is not used. download decodes
 * the stream and optionally scales the bitmap, then stores it in WebImageCache under its URL. Only
 * then does it tell the listener of success or failure; failure means an I/O error or data that
 * BitmapFactory could not decode.
 */
package com.peldaro.android.ui.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldaro.android.web.cache.WebImageCache;
import com.peldaro.android.web.feeder.base.ImageFeederListener;
import com.peldaro.android.web.feeder.base.ImageQueueItem;

public class ImageDownloader {

	private static ImageDownloader instance;

	public static synchronized ImageDownloader getInstance(Context context)
	{
		if (instance == null)
			instance = new ImageDownloader();
		return instance;
	}

	/**
	 * Fetches the image on the calling thread, scales it to width x height (kept as decoded when 0)
	 * and caches it.
	 */
	public void download(String url, ImageFeederListener listener, int width, int height)
	{
		ImageQueueItem item = new ImageQueueItem(url, width, height);
		try {
			InputStream in = new URL(url).openStream();
			item.bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
		}
		if (item.bitmap != null) {
			// Scaling needs both sizes to be positive. For example, 100 by 0 keeps the decoded
			// size.
			if (width > 0 && height > 0)
				item.bitmap = Bitmap.createScaledBitmap(item.bitmap, width, height, true);
			// The scaled bitmap is what gets cached, so later cache hits for this URL return that
			// size.
			WebImageCache.put(url, item.bitmap);
		}
		// A null listener is allowed; the bitmap is still cached.
		if (listener != null) {
			if (item.bitmap != null)
				listener.onSuccess(item);
			else
				listener.onFailed(item);
		}
	}
}
