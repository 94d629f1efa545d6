/*
 * Callback contract driven by ThreadPreLoader: getMessagelist does background work and reports
 * success, then updateContent or onError follows.
 */
package com.pridetro;

import android.app.Activity;

public abstract class ProgressHolder {
	protected String mStrErrorMsg;
	protected String mStrLoadingMessage = "In progress...";
	protected Activity mActivity;

	/**
	 * Call this before handing the holder to ThreadPreLoader, which builds its dialog from these
	 * values.
	 */
	public void initHolder(Activity activity, String strMessage) {
		this.mActivity = activity;
		this.mStrLoadingMessage = strMessage;
	}
	
	public abstract boolean getMessagelist();
	public abstract void updateContent();
	public String getLoadingMessage ()
	{
		return mStrLoadingMessage;
	}
	public Activity getActivity ()
	{
		return mActivity;
	}
	public void onError() { };
}
