/*
 * Shows the ringing screen when the scheduled call fires. It starts a looping vibration, wakes the
 * screen, lifts the keyguard and plays the default ringtone, then fills the name and photo from
 * the "user_data" preferences. Answering hands the stored text, name and gender to CopyOfCall as
 * extras and closes this screen. The static keyguard lock and activity let CopyOfCall restore the
 * lock screen through reEnable after this screen has gone. Stopping the screen finishes it, and
 * onDestroy releases the player, the vibration and the wake lock.
 */
package com.sylero.prankcallforwhatsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("NewApi")
public final class Call extends Activity {
	TextView Adi;
	SharedPreferences caller_data;
	Vibrator v;  
	KeyguardManager km;
	/**
	 * Static so that reEnable, called from CopyOfCall, reaches the lock created in onCreate; it
	 * stays null until onCreate has run in this process.
	 */
	static KeyguardManager.KeyguardLock kl,lock;
	private String girilen;
	/**
	 * Set in onCreate so the static reEnable can finish this screen from another activity.
	 */
	public static Activity activity=null;
	MediaPlayer mysound;  
	ImageView picture;
	ImageButton answear;
	private String 	name;  
	private int gender=0,stateOfToggle=0;
	PowerManager.WakeLock wl;
	PowerManager pm;
	private Window wind;
	
	@SuppressLint("NewApi")
	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Starts at once, vibrates for 100 ms and pauses for 1000 ms; repeat index 0 loops the
		// whole pattern until cancel is called on the answer, in onDestroy or in reEnable's path.
		long[] pattern = {0, 100, 1000};
		v.vibrate(pattern, 0);
		
		activity=this;
		
		pm = ((PowerManager) getSystemService(POWER_SERVICE));
		km=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		kl=km.newKeyguardLock("INFO");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the activity opens from the alarm; the lock
		// is held until onDestroy releases it.
		wl= pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "INFO");
		wl.acquire();
		kl.disableKeyguard();
		SharedPreferences danisiq=getSharedPreferences("user_data",MODE_PRIVATE);
		girilen=danisiq.getString("text",null);
		final String imageUriString=danisiq.getString("selectedImageUri", null);
		name=danisiq.getString("name",null);
		gender=danisiq.getInt("gender", 0);
		// The alarm is one-shot, so the stored toggle state is reset to off here; MainActivity
		// reads it on its next creation and shows the toggle unpressed with the fields editable.
		stateOfToggle=0;
		caller_data=getSharedPreferences("user_data", MODE_PRIVATE);
		SharedPreferences.Editor editor=caller_data.edit();
		editor.putInt("stateOfToggle", stateOfToggle);
		editor.commit();
		picture=(ImageView)findViewById(R.id.imageView5);
		// No key means no photo was picked, or the end button in CopyOfCall removed it, so the
		// bundled picture is shown instead.
		if(imageUriString==null)
		{
			picture.setImageDrawable(getResources().getDrawable(R.drawable.profil_photo));
		}
		else
		{
			Uri selectedImageUri = Uri.parse(imageUriString);
			picture.setImageURI(selectedImageUri);
			picture.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		AudioManager vol = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vol.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		
		answear=(ImageButton)findViewById(R.id.imageButton1);
		answear.setBackgroundResource(R.anim.animation);
		final AnimationDrawable anim = (AnimationDrawable) answear.getBackground();
		anim.start(); 
		
		
		//ZIZILTI
		Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		
		 // On devices with no default ringtone, the alarm sound is used instead.
		 if(alarmUri == null){
			 alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		 }
		 AudioManager norm= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 norm.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		 final MediaPlayer  mPlayer = MediaPlayer.create(this, alarmUri);
		 mPlayer.start();
		 mysound=mPlayer;
		Adi=(TextView)findViewById(R.id.TextView01);
		Adi.setText(name);
		// Answering stops everything started above, drops the music stream to index 3, and passes
		// the text, name and gender under the keys CopyOfCall reads. Because finish runs here
		// first, onStop sees isFinishing and leaves the keyguard disabled for the answered screen.
		answear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				anim.stop();
				mPlayer.stop();
				v.cancel();
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);	
				Intent i=new Intent(Call.this,CopyOfCall.class);
				i.putExtra("gonderme", girilen);
				i.putExtra("adiSonScreende", name);
				i.putExtra("gender", gender);
				startActivity(i);
				activity.finish();
				finish();
			}
		});
	
		
	}
 
	@Override
	public void onBackPressed() {
	    // super finishes the activity; the keyguard is then restored.
	    super.onBackPressed();
	    reEnable();
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// Leaving the ringing screen ends it, so it never stays in the back stack. Unless it was
    	// answered or dismissed with back, the lock screen comes back too.
    	if(!isFinishing())
    		kl.reenableKeyguard();
    	finish();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// However the screen closes, the ringing stops and the player and the wake lock are let go.
    	mysound.release();
    	v.cancel();
    	wl.release();
    }
    /**
     * Only valid after onCreate has set kl and activity in this process. It restores the lock
     * screen and finishes the ringing screen.
     */
    public static void reEnable(){
    	 kl.reenableKeyguard();
    	activity.finish();
    }
}
