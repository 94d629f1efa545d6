/*
 * Shows a rewarded-video screen where the user watches an AdColony video to earn virtual currency,
 * and keeps a running total on disk. onCreate opens an analytics session, reads the saved currency
 * name and total from a private properties file, and configures AdColony with the second zone. It
 * then registers the activity as the reward listener and wires the button to offer the video. Each
 * successful reward in onV4VCResult adds to the total and goes through setResultsText, which
 * updates the text view and rewrites the file. The properties object loaded first is the state
 * both paths write back.
 */
package com.pridetro.offer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.localytics.android.LocalyticsSession;
import com.pridetro.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class AdColonyOffer extends Activity implements AdColonyV4VCListener
{
	private static final String APP_ID  = "YOUR_ADCOLONY_APP_ID";
	private static final String ZONE_ID1 = "YOUR_ADCOLONY_ZONE_ID1";
	private static final String ZONE_ID2 = "YOUR_ADCOLONY_ZONE_ID2";
	/**
	 * Filled by loadProperties and written back by setResultsText, so onCreate loads it before the
	 * first save.
	 */
	Properties prop;
	
	/**
	 * Running currency total: it starts from the saved file, grows in onV4VCResult, and is stored
	 * as text on each save.
	 */
	int total_amount;
	AdColonyVideoAd ad;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		localyticsSession = new LocalyticsSession( getApplicationContext(), LOCALYTICS_APP_KEY );
		localyticsSession.open();
		localyticsSession.upload();

		// Must come before setResultsText at the end of onCreate, which writes prop, vc_name and
		// total_amount back to the file.
		loadProperties();
		
		/* Configure AdColony, identifying the activity and developer id, version of the app, and zone ID. */
		String app_version = "1.0";
		AdColony.configure( this, app_version, APP_ID, ZONE_ID2 );
	   	 AdColony.enable( true );
	   	

	   	TelephonyManager m_telephonyManager;
	   	m_telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
	   	String devID = m_telephonyManager.getDeviceId();
	   	Log.e("GIFT : ADCOL","device id++++++++++++"+devID);
  
	   	// Pass the device id on to AdColony.
	   	AdColony.setDeviceID(devID);
	   
		/* Keep the Activity in portrait orientation on phones. */
		if( ! AdColony.isTablet() )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	   
		/* V4VC callback handler */
		AdColony.addV4VCListener( this );
	   
		/* Set up the UI and a callback to handle button presses. */
		setContentView( R.layout.ad_colony );
		final Button video_button = (Button)findViewById( R.id.video_button );
	   
		video_button.setOnClickListener( new View.OnClickListener()
			{
			@Override
			public void onClick( View v )
			{
				// The listener reads ad, which is assigned further down; this works because clicks
				// are only handled after onCreate returns.
				if( ad.isReady() )
					ad.offerV4VC( null, true );
			}
		});
	   
		ad = new AdColonyVideoAd( ZONE_ID2 );
		boolean isReady = ad.isReady();
	   
		// When no video is ready, the button is disabled and the intro text is replaced with an
		// unavailable notice; setResultsText runs in both cases.
		if( ! isReady )
		{
			video_button.setEnabled( false );
			message = "Ad Colony is not available right now. Please try again later";
		}

		setResultsText( message );
	}
	
	
	
	/**
	 * Load properties file() with info for number of points earned so far
	 */
	void loadProperties()
	{
		prop = new Properties();
		try 
		{
			// On first launch the file does not exist, so openFileInput throws and the catch sets
			// "points" and zero. A file that lacks vc_name yields "credits", and a non-numeric
			// total makes parseInt throw into the same fallback.
			InputStream infile = openFileInput( "vc_info.properties" );
			try { prop.load( infile ); }
			finally { infile.close(); }
			vc_name = prop.getProperty( "vc_name", "credits" );
			total_amount = Integer.parseInt( prop.getProperty( "total_amount","0" ) );	
		}	
		catch( Exception e )
		{
			vc_name = "points";
			total_amount = 0;
		}
	}
	
	
	/**
	 * Function to update/save total vc count into retained space
	 * @param message
	 */
	void setResultsText( String message )
	{
		TextView results = (TextView)findViewById(R.id.results_view);
		
		results.setText(message);
		try
		{
			prop.setProperty( "vc_name", vc_name );
			prop.setProperty( "total_amount", Integer.toString( total_amount ) );
			// The file is private to the app and replaced on each save.
			OutputStream outfile = openFileOutput( "vc_info.properties", Context.MODE_PRIVATE );
			
			// Writes a "vc info" header line and then key=value lines, such as vc_name=credits and
			// total_amount=75.
			try { prop.store( outfile,"vc info" ); }
			finally { outfile.close(); }
		}
		catch( Exception e ) { }
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		localyticsSession.open();
	}
	 
	@Override
	public void onPause()
	{
		super.onPause();
		// Closing and then uploading sends the session data when the screen goes to the
		// background; onResume opens the session again.
		localyticsSession.close();
		localyticsSession.upload();
	}
	
	private String message = "Watch videos to earn points. Click the Watch Videos button to see your first sponsored video.";
	String vc_name = "Points";
	
	private static final String EVENT_WATCH_VIDEO = "Watch Video (AC)";
	
	
	private static final String LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY";
	private static final String APP_NAME = "PrideTro (Android)";
	private static final String AD_TYPE = "Video - 480x320 Fullscreen iPhone";
	private LocalyticsSession localyticsSession;
	@Override
	public void onV4VCResult( boolean success, String currency, int amount )
	{
		if( success )
		{
			// The currency name reported by AdColony replaces the stored one. For example, a total
			// of 50 plus a reward of 25 gives 75, which setResultsText saves at once while showing
			// the unchanged message text.
			vc_name = currency;
	        total_amount = total_amount + amount;
	        setResultsText(message);
		}
	}
}
