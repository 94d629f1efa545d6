/*
 * Opens a Leadbolt app-wall page in a WebView and passes the user id stored under "loginAccess" as
 * the sid query parameter. A missing id sends 0.
 */
package com.pridetro.offer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pridetro.R;

public class LeadboltOfferHtml extends Activity
{
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.leadbolt_html);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeadboltOfferHtml.this);
	    int UserID = prefs.getInt("loginAccess", 0);
	    WebView engine = (WebView)findViewById(R.id.web_engine);
	    engine.loadUrl("https://ad.leadboltads.net/show_app_wall?section_id=YOUR_LEADBOLT_SECTION_ID&sid="+UserID);
	    
	    // Looks up the same web_engine view again, so enabling JavaScript here applies to the page
	    // loading above.
	    WebSettings settings = ((WebView)findViewById(R.id.web_engine)).getSettings();
	    settings.setJavaScriptEnabled(true);
	}    
}
