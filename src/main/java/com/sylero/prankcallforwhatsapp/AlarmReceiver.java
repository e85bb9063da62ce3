package com.sylero.prankcallforwhatsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

@SuppressLint("NewApi")
public class AlarmReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The main screen may not exist when the alarm fires in a fresh process
		if (MainActivity.instance() != null) {
			MainActivity.instance().finish();
		}
		Intent i2=new Intent(context, Call.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i2);
				
		ComponentName comp = new ComponentName(context.getPackageName(), AlarmService.class.getName());
		
		// startWakefulService holds a wake lock until the service completes the wakeful intent.
		startWakefulService(context, (new Intent().setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
		
    }   
    
}
