/*
 * Lets the user choose how many contest entries to buy with points and confirm an email address,
 * then hands both to TodayPrizeActivity. The card value and the user's points come from the
 * launching Intent, and the email comes from the "userMail" preference. The plus and minus buttons
 * keep the entry count between 1 and what the points cover. The enter button passes the count and
 * email to the TodayPrizeActivity instance, starts its connection() and closes this screen.
 */
package com.pridetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmContest extends Activity {
	String emailAddress;
	TextView emailText;
	TextView prizePoints;
	TextView numberOfEntries;
	int points_int;
	private Handler handler;
	Intent myIntent;
	int card_price;
	int card_value;
	int countEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.contest_overlay);

		prizePoints = (TextView) findViewById(R.id.tvPrizePoints);
		numberOfEntries = (TextView) findViewById(R.id.tvNumberOfEntries);
		emailText = (TextView) findViewById(R.id.tvEmailText);

		myIntent = getIntent();
        card_value = myIntent.getIntExtra("card_value", 0);
        card_price = myIntent.getIntExtra("card_price", 0);
        points_int = myIntent.getIntExtra("points_int", 0);
        // Starts at one entry, which matches the single card_value shown as the prize points.
        countEntries = 1;
		
		Typeface mFont=Typeface.createFromAsset(getAssets(),"Digital 7Mono.ttf");
        prizePoints.setTypeface(mFont);
		prizePoints.setText(card_value+" PTS");
		
		final Button ivPrizePlus = (Button)findViewById(R.id.btnPrizePlus);
		ivPrizePlus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Allows one more entry only if the points pay for it: with card_value 50 and 120
				// points, 1 becomes 2 because 120 >= 100, but 2 stays 2 because 120 < 150.
				if(points_int >= card_value*(countEntries+1)) {
				countEntries++;
				numberOfEntries.setText(""+countEntries);
				prizePoints.setText((countEntries*card_value)+" PTS");
				}
			}
		});

		final Button ivPrizeMinus = (Button)findViewById(R.id.btnPrizeMinus);
		ivPrizeMinus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Never goes below one entry, and the shown total is recomputed from the new
				// count.
				if(countEntries!=1) {
				countEntries--;
				numberOfEntries.setText(""+countEntries);
				prizePoints.setText((countEntries*card_value)+" PTS");
				}
			}
		});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConfirmContest.this);
	    emailAddress = prefs.getString("userMail", "");
	    emailText = (TextView)findViewById(R.id.tvEmailText);
	    emailText.setText(emailAddress);
	    
		final Button btnEdit = (Button)findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Makes the prefilled email editable, so the value read on entry may differ from
				// the stored preference.
				emailText.setEnabled(true);
				emailText.setFocusableInTouchMode(true);
			}
		});

		
		final Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConfirmContest.this.finish();
			}
		});

		final Button btnEnterContest = (Button)findViewById(R.id.btnEnterContest);
		btnEnterContest.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Relies on getInstance returning the running TodayPrizeActivity; the count and
				// email must be set before connection() so the request uses them, and this overlay
				// then finishes.
				TodayPrizeActivity prizeAct=TodayPrizeActivity.getInstance();
				prizeAct.setNumberOfEntries(countEntries);
				String emailInput = emailText.getText().toString();
		    	prizeAct.setMailAddress(emailInput);
		    	prizeAct.connection();
		    	ConfirmContest.this.finish();
			}
		});

		
	}
}
