package com.peldaro.android.web.feeder.base;

import android.content.Context;

public class FeederManager {

	public static Context context;

	public static void init(Context c)
	{
		context = c.getApplicationContext();
	}

	/**
	 * Runs an image job off the calling thread.
	 */
	public static void queue(ExtendedRunnable job)
	{
		new Thread(job).start();
	}
}
