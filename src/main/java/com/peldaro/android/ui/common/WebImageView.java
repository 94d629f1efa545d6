/*
 * Shows a web image in a frame holding one ImageView. setWebImagePath records the URL and queues a
 * job on its own thread. That job either reuses a cached bitmap or downloads the image unscaled,
 * with this view as the listener. Both paths end in onSuccess, which posts to the main thread and
 * applies the bitmap only if its URL is still the latest one requested.
 */
package com.peldaro.android.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldaro.android.web.cache.WebImageCache;
import com.peldaro.android.web.feeder.base.ExtendedRunnable;
import com.peldaro.android.web.feeder.base.FeederManager;
import com.peldaro.android.web.feeder.base.ImageFeederListener;
import com.peldaro.android.web.feeder.base.ImageQueueItem;

public class WebImageView extends FrameLayout implements ImageFeederListener {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageView imageView;
	/**
	 * Volatile because jobs on other threads finish while it is rewritten. A later setWebImagePath
	 * makes every earlier result stale.
	 */
	private volatile String path;

	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDefaultImage(int drawableId)
	{
		imageView.setImageResource(drawableId);
	}

	/**
	 * Loads the image (cache first) off the calling thread and shows it on the main thread.
	 */
	public void setWebImagePath(String url)
	{
		path = url;
		FeederManager.queue(new ExtendedRunnable(url) {
			public void run()
			{
				String url = (String) item;
				Bitmap b = WebImageCache.get(url);
				if (b == null) {
					// Sizes of 0 keep the decoded size. download calls back on this job thread,
					// which is why onSuccess posts to the main thread.
					ImageDownloader.getInstance(getContext()).download(url, WebImageView.this, 0, 0);
					return;
				}
				ImageQueueItem cached = new ImageQueueItem(url, 0, 0);
				cached.bitmap = b;
				onSuccess(cached);
			}
		});
	}

	public void onSuccess(final ImageQueueItem item)
	{
		mainHandler.post(new Runnable() {
			public void run()
			{
				// Drops results for an earlier URL. For example, if a, then b is set and a's
				// download finishes last, a is not shown.
				if (item.url.equals(path))
					imageView.setImageBitmap(item.bitmap);
			}
		});
	}

	public void onFailed(ImageQueueItem item)
	{
	}
}
