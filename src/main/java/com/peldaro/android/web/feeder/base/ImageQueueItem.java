/*
 * Carries one image request's URL and target size to a listener; bitmap stays null until decoding
 * succeeds.
 */
package com.peldaro.android.web.feeder.base;

import android.graphics.Bitmap;

public class ImageQueueItem {

	public String url;
	public int width;
	public int height;
	public Bitmap bitmap;

	public ImageQueueItem(String url, int width, int height)
	{
		this.url = url;
		this.width = width;
		this.height = height;
	}
}
