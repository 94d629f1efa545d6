/*
 * Opens the w3i offer wall for the logged-in user. onCreate builds ApplicationInputs from the app
 * id, name, package and the stored login id, and then creates the publisher that shows the wall.
 * Currency redemptions arrive through onRedeem.
 */
package com.pridetro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;

import java.util.List;

public class w3iOffer extends Activity implements W3iCurrencyListener
{
    // w3i application id
    private static final int W3I_APP_ID = 0;

    private W3iPublisher w3iInstance;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 0 when no login id is stored, so the offer wall then receives the user id
		// "0".
		int UserID = prefs.getInt("loginAccess", 0);
        
        final ApplicationInputs inputs = new ApplicationInputs();
        
        inputs.setAppId(W3I_APP_ID);
        inputs.setApplicationName("Prize Per Day");
        inputs.setPackageName("com.pridetro");
        
        inputs.setPublisherUserId(""+UserID);
        
        this.w3iInstance = new W3iPublisher(w3iOffer.this, inputs);
        
        // A second W3iPublisher, built with the application context, shows the wall. The instance
        // stored in w3iInstance is not used in this file.
        W3iPublisher publisher = new W3iPublisher(this.getApplicationContext(), inputs);
        publisher.showOfferWall();
    }
   
	@Override
	public void onRedeem(List<Balance> balances) {
	}
}
