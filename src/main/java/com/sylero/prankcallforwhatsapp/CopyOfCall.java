/*
 * Plays the answered call: a chronometer counts from zero, the caller name comes from the intent
 * extras and the photo from the stored URI. TextToSpeech reads the passed text in US English at a
 * pitch picked by gender. The toggle switches the music stream between its maximum and index 2.
 * The end button, back and onStop all call Call.reEnable to bring back the lock screen and then
 * finish, so Call must already have run in this process.
 */
package com.sylero.prankcallforwhatsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

@SuppressLint("NewApi")
public class CopyOfCall extends Activity implements TextToSpeech.OnInitListener{
	
	private TextToSpeech tts;
	
	ImageButton end;
	TextView Adi;
	ImageView picture;
	ToggleButton microfon;
	String imageUriString;
	/**
	 * 1 for Male and 0 for Female, as MainActivity stores it; speakOut turns 1 into the low pitch.
	 */
	private int genderRecog=0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answear);

	
		
		Intent i=getIntent();
		String adi=i.getExtras().getString("adiSonScreende");
	    int gender=i.getExtras().getInt("gender");
	    genderRecog=gender;
		Chronometer chrono=(Chronometer)findViewById(R.id.chronometer);
		chrono.setBase(SystemClock.elapsedRealtime());
		chrono.start();

		SharedPreferences danisiq=getSharedPreferences("user_data",MODE_PRIVATE);
	   imageUriString=danisiq.getString("selectedImageUri", null);
	   
	   picture=(ImageView)findViewById(R.id.imageView4);
		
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
		
		
		// The engine starts asynchronously; onInit sets the language and speaks once the engine
		// reports success.
		tts = new TextToSpeech(this, this);
		end=(ImageButton)findViewById(R.id.imageButton1);
		microfon=(ToggleButton)findViewById(R.id.toggleButton);
		Adi=(TextView)findViewById(R.id.textView);
		Adi.setText(adi);
		speakOut();
		end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

		// A null put removes the photo URI key, so the next call shows the default picture.
		SharedPreferences caller_data=getSharedPreferences("user_data", MODE_PRIVATE);
		SharedPreferences.Editor editor=caller_data.edit();
		editor.putString("selectedImageUri",null);
		editor.commit();
		Call.reEnable();
				finish();
			}
		});
		
		microfon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				// When checked, music is raised to the stream's maximum as read from the device;
				// when unchecked, it is set to index 2.
				if (microfon.isChecked()){
					
					AudioManager danisiq = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					int amStreamMusicMaxVol = danisiq.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					danisiq.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);
				}
				
				else {  
					AudioManager danisiq = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					danisiq.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
			 }  
			}
		});
		
		

	}
	@Override
	public void onDestroy() {
		// Don't forget to shutdown!
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			// If the language is missing or unsupported, the text is never spoken.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			} else {
				speakOut();
			}

		} else {
			Log.e("TTS", "Initilization Failed");
		}

	}

	 private void speakOut() {
		 Intent i=getIntent();
		 String girilen=i.getExtras().getString("gonderme");
		 // Pitch 1.0 is normal: Male (1) gets a deep 0.3, and any other value gets a high 1.5.
		 if(genderRecog==1)
		 {
			 tts.setPitch(0.3f);
		 }
		 else {
			 tts.setPitch(1.5f);
		}
     // QUEUE_FLUSH drops anything still queued, so a later call replaces an earlier one rather
     // than following it.
     tts.speak(girilen, TextToSpeech.QUEUE_FLUSH, null);
 }
	
	@Override
	public void onBackPressed() {
		// super is not called here; reEnable restores the keyguard and finish closes this screen.
		Call.reEnable();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Call.reEnable();
		finish();
	}
}
