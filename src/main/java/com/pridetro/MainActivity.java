/*
 * Sets up crash reporting, an analytics session and the web image and feeder caches when the
 * activity is created. The session is reopened in onResume and closed in onPause, so it stays open
 * only while the activity is in front. On restart the activity reloads the saved point total and
 * user id from preferences, then calls checkIfLoginNeeded.
 */
package com.pridetro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bugsense.trace.BugSenseHandler;
import com.peldaro.android.web.cache.WebImageCache;
import com.peldaro.android.web.feeder.base.FeederManager;
import com.localytics.android.LocalyticsSession;

public class MainActivity extends BaseActivity {
	private LocalyticsSession localyticsSession;
	private static final String BUG_SENSE_KEY = "YOUR_BUGSENSE_API_KEY";
	private static final String LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        BugSenseHandler.setup(this, BUG_SENSE_KEY);
        
        localyticsSession = new LocalyticsSession(getApplicationContext(), LOCALYTICS_APP_KEY);
  		
  		// Starts a new session. 
  		localyticsSession.open();
  		localyticsSession.upload();
  		
  		//Init img cache mgr
  		FeederManager.init(this);
  		WebImageCache.init(this);
    }
    
    @Override
    public int getLayoutXML() {
        return R.layout.main;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// Reopen the session
    	localyticsSession.open();
    }
    
    @Override
    public void onPause() {
    	// Detaches from session
    	localyticsSession.close();
    	
    	// The session is closed first and uploaded second, and both happen before super.onPause
    	// runs.
    	localyticsSession.upload();
    	
    	super.onPause();
    }
    
    /**
     * When user navigates back to this activity
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
        
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// These values are read again each time the activity comes back, so checkIfLoginNeeded
		// sees the stored point total and user id.
		mPoints = prefs.getInt("points", 0);
		loginAccess = prefs.getInt("loginAccess", 0);
		checkIfLoginNeeded();
    	
    }
}
