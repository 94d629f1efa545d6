// Stand-in for the C2DM registration service: issues a registration id and broadcasts it to the app.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class RegistrationService extends Service {
	public static PendingIntent app;
	public static String sender;
	public static String registrationId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
			app = intent.getParcelableExtra("app");
			sender = intent.getStringExtra("sender");
			// C2DM gets this id from Google's servers; this stub makes a random one and replies at
			// once.
			registrationId = "reg-" + UUID.randomUUID();
			Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
			reply.addCategory("com.pridetro");
			reply.setPackage(getPackageName());
			reply.putExtra("registration_id", registrationId);
			sendBroadcast(reply);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
