/*
 * Callback interface reporting success or failure for an ImageQueueItem.
 */
package com.peldaro.android.web.feeder.base;

public interface ImageFeederListener {

	public void onSuccess(ImageQueueItem item); 
	public void onFailed(ImageQueueItem item); 
	
	
}
