/*
 * Runs briefly for each start command: it releases the wake lock held for the intent, stops itself
 * for that start id and asks not to be recreated.
 */
package com.sylero.prankcallforwhatsapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AlarmReceiver through startWakefulService while Call rings.
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Releases the wake lock that startWakefulService took.
		AlarmReceiver.completeWakefulIntent(intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
