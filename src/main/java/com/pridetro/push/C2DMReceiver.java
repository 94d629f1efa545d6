/*
 * Ignores other actions and replies without an id. The id is committed to preferences before the
 * sender service is started with it as an extra.
 */
package com.pridetro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the C2DM registration id in basic_prefs and hands it to C2DMRegistrationIDSender. */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationID = intent.getStringExtra("registration_id");
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()) && registrationID != null) {
			context.getSharedPreferences("basic_prefs", Context.MODE_PRIVATE).edit()
					.putString("registrationID", registrationID).commit();
			context.startService(new Intent(context, C2DMRegistrationIDSender.class)
					.putExtra("registrationID", registrationID));
		}
	}
}
