/*
 * Shows the third offer layout and asks the Talleria library to connect, passing the application
 * context rather than the activity.
 */
package com.pridetro.offer;

import android.app.Activity;
import android.os.Bundle;

import com.talleria.connect.Talleria;
import com.pridetro.R;

public class TalleriaOffer extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.third_offer);

	    Talleria talleria = new Talleria();
	    talleria.requestConnection(getApplicationContext());
	}
}
