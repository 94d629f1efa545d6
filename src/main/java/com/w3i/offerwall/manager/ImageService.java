package com.w3i.offerwall.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class ImageService {

	/**
	 * Reads the image from the app's assets; null when the file is absent.
	 */
	public Drawable getDrawableImage(Context context, String fileName) {
		try {
			return Drawable.createFromStream(context.getAssets().open(fileName), fileName);
		} catch (IOException e) {
			return null;
		}
	}
}
