/*
 * Shows a Leadbolt ad in an empty full-screen layout, tagged with the user id stored under
 * "loginAccess" (0 if absent) as its sub id. The controller is created and loaded in a runnable
 * posted to the layout. onDestroy releases the ad if that runnable has already run.
 */
package com.pridetro.offer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.Leadbolt.AdController;

public class LeadboltOffer extends Activity
{
	private static final String MY_LB_SECTION_ID = "YOUR_LEADBOLT_SECTION_ID";
	private AdController myController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		// The runnable is queued on the layout, so the controller is built on the main thread
		// after the view has been attached.
		layout.post(new Runnable()
		{
			public void run()
			{
				myController = new AdController(LeadboltOffer.this, MY_LB_SECTION_ID); 
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeadboltOffer.this);
				int userId = prefs.getInt("loginAccess", 0);
				
				myController.setSubId(userId+"");
				myController.loadAd();
			}
		});
	}

	@Override
	public void onDestroy() 
	{
    	// myController is only set inside the posted runnable, so it can still be null if the
    	// activity is destroyed first.
    	if (myController != null)
    		myController.destroyAd();
    	super.onDestroy();
	}
}
