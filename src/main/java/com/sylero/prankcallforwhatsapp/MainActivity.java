/*
 * Lets the user set up a fake call: the spoken text, caller name, gender, photo and a time of day.
 * Turning the toggle on schedules a one-shot RTC_WAKEUP alarm for AlarmReceiver and saves the
 * values to the "user_data" preferences that Call and CopyOfCall read. Turning it off removes the
 * text and name and cancels the alarm. The saved stateOfToggle lets the screen restore the toggle
 * and locked fields when recreated, and Call sets it back to 0 when it rings. Back opens a
 * rate-or-exit dialog.
 */
package com.sylero.prankcallforwhatsapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private TimePicker alarmTimePicker;
	/**
	 * Assigned only in onStart, so it stays null in a process where this screen never started;
	 * AlarmReceiver uses it to close this screen before the call appears.
	 */
	private static MainActivity inst;
	AlarmManager alarmManager;
	private static final int SELECT_PICTURE=1;
	private String selectedImagePath;
	ImageView sekil;
	Spinner gender;
	EditText text,caller;
	public String danisilacaq;
	public String name;
	private PendingIntent pendingIntent;
	TextView add_photo;
	SharedPreferences caller_data;
	/**
	 * Read from "FirstTime" in onCreate and written back under that key in onClick, so it keeps
	 * whatever value was stored.
	 */
	private int contador=0;
	/**
	 * stateOfToggle is 0 for off and 1 for on; genderType is 1 for Male and 0 for Female, and
	 * CopyOfCall turns it into a pitch.
	 */
	int stage=0,genderType=0,stateOfToggle=0;
	ToggleButton alarmToggle;
	TextView saatGosterme;
	public static final int DIALOG_ALERT = 10;
	
	public static MainActivity instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	    
		// Immersive mode is only tried above Ice Cream Sandwich; FullScreencall chooses the flags
		// by version.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			FullScreencall();
		}

		saatGosterme=(TextView)findViewById(R.id.textView2);
		alarmTimePicker = (TimePicker) findViewById(R.id.alarmTimePicker);
		add_photo=(TextView)findViewById(R.id.textView3);
		alarmTimePicker.setIs24HourView(true);
		alarmToggle = (ToggleButton) findViewById(R.id.alarmToggle) ;
		alarmToggle.setBackgroundColor(Color.parseColor("#009788"));
		alarmToggle.setChecked(false);
		// Get the alarm manager service
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		stage=0;
		SharedPreferences stateTog=getSharedPreferences("user_data", MODE_PRIVATE);
		stateOfToggle=stateTog.getInt("stateOfToggle",0);
		contador=stateTog.getInt("FirstTime",0);
		
		text=(EditText)findViewById(R.id.txtText);
		caller=(EditText)findViewById(R.id.EditText01);

		// Only 0 and 1 are handled; any other stored value leaves the toggle as it was set above.
		if(stateOfToggle==0)
		{
			alarmToggle.setBackgroundColor(Color.parseColor("#009788"));
			alarmToggle.setChecked(false);
			text.setEnabled(true);
			caller.setEnabled(true);
			alarmTimePicker.setEnabled(true);
		}
		else if (stateOfToggle==1)
		{	alarmToggle.setBackgroundColor(Color.RED);
		    alarmToggle.setChecked(true);
			text.setEnabled(false);
			caller.setEnabled(false);
			alarmTimePicker.setEnabled(false);
		}
		gender=(Spinner)findViewById(R.id.spinner);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		// Male is at position 0 and Female at position 1; onToggleClicked compares the selected
		// text, not the position.
		list.add("Male");
		list.add("Female");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		gender.setAdapter(dataAdapter);


		addListenerOnSpinnerItemSelection();
		addListenerOnButton();
		
		//PHOTO
		sekil=(ImageView)findViewById(R.id.imageView6);
		sekil.setBackgroundResource(R.drawable.photo);
		sekil.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("aspectX", 0);
				intent.putExtra("aspectY", 0);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				// The picked image comes back to onActivityResult with request code
				// SELECT_PICTURE.
				startActivityForResult(Intent.createChooser(intent,"Select Picture"),SELECT_PICTURE);		
			}
		});
	}
	
	
	//GENDER
	
	public void addListenerOnSpinnerItemSelection() {
		gender.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	  }

	public void addListenerOnButton() 
	  {
		gender = (Spinner)findViewById(R.id.spinner);
	  }
	
	/**
	 * Handles both toggle directions. On: the fields are locked, the next matching time is
	 * computed, the alarm is set and the values are saved with stateOfToggle 1. Off: the fields
	 * are unlocked, the text and name are removed, stateOfToggle 0 is stored and the alarm is
	 * cancelled.
	 */
	public void onToggleClicked(View view) {
		danisilacaq=text.getText().toString();
        name=caller.getText().toString();

		if (((ToggleButton) view).isChecked()) {

				// An empty field only shows a toast; the alarm is still scheduled and the empty
				// value is saved.
				if(danisilacaq.equals("")||name.equals("")||(danisilacaq.equals("")&&name.equals(""))) {
					Toast.makeText(getApplicationContext(), "Field is Empty", Toast.LENGTH_SHORT).show();
				}
				
				alarmToggle.setBackgroundColor(Color.RED);
				text.setEnabled(false);
				caller.setEnabled(false);
				alarmTimePicker.setEnabled(false);
			Log.d("MyActivity", "Alarm On");

			// Seconds and milliseconds are kept from the current time, since only the hour, minute
			// and day are replaced below.
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DATE);
			int saat=calendar.get(Calendar.HOUR_OF_DAY);
			int min=calendar.get(Calendar.MINUTE);
			
			
			calendar.set(Calendar.HOUR_OF_DAY, alarmTimePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, alarmTimePicker.getCurrentMinute());
			
			// Choose the day on which the call should ring
			if(alarmTimePicker.getCurrentHour()>=saat&&(alarmTimePicker.getCurrentHour()!=saat||alarmTimePicker.getCurrentMinute()>=min))
			{
				// Today is kept when the picked hour is later, or the same hour with an equal or
				// later minute. At 14:30, picking 14:30 or 16:00 keeps today, while 14:29 or 09:00
				// moves to tomorrow.
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
			else
			{
				// Because Calendar is lenient by default, day+1 past the end of the month rolls
				// over: day 31 plus one becomes the 1st of the next month.
				calendar.set(Calendar.DAY_OF_MONTH,day+1);
			}
		
			// The four branches zero-pad whichever of hour and minute is below 10, so 7:05 shows
			// as "07:05" and 12:30 stays "12:30".
			if(alarmTimePicker.getCurrentHour()<10&&alarmTimePicker.getCurrentMinute()>=10)
			{
			saatGosterme.setText("Next Call - 0"+alarmTimePicker.getCurrentHour().toString()+":"+alarmTimePicker.getCurrentMinute().toString()+"\nFor disabling press Cancel Call." );
			}
			else if(alarmTimePicker.getCurrentHour()>=10&&alarmTimePicker.getCurrentMinute()<10)
			{
			saatGosterme.setText("Next Call - "+alarmTimePicker.getCurrentHour().toString()+":0"+alarmTimePicker.getCurrentMinute().toString()+"\nFor disabling press Cancel Call." );
			}
			else if(alarmTimePicker.getCurrentHour()<10&&alarmTimePicker.getCurrentMinute()<10)
			{
			saatGosterme.setText("Next Call - 0"+alarmTimePicker.getCurrentHour().toString()+":0"+alarmTimePicker.getCurrentMinute().toString()+"\nFor disabling press Cancel Call." );
			}
			else
			{
			saatGosterme.setText("Next Call - "+alarmTimePicker.getCurrentHour().toString()+":"+alarmTimePicker.getCurrentMinute().toString()+"\nFor disabling press Cancel Call." );
			}
			
			// Create a new PendingIntent and add it to the AlarmManager
			Intent myIntent = new Intent(this, AlarmReceiver.class);
			// The same request code 0 and AlarmReceiver intent are used each time, so a new set
			// replaces any earlier alarm, and the intent rebuilt for cancel matches it.
			pendingIntent = PendingIntent.getBroadcast(this, 0,
					myIntent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			//SharedPreferences
			caller_data=getSharedPreferences("user_data", MODE_PRIVATE);
			SharedPreferences.Editor editor=caller_data.edit();
			editor.putString("text",danisilacaq);
			editor.putString("name",name);

			// Male is stored as 1 and Female as 0; if neither matches, a toast appears and the
			// previous genderType is stored.
			if(String.valueOf(gender.getSelectedItem())=="Male")
			{
				genderType=1;
			}
			else if(String.valueOf(gender.getSelectedItem())=="Female")
			{
				genderType=0;
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Field is Empty", Toast.LENGTH_SHORT).show();
			}
			editor.putInt("gender",genderType);
			stateOfToggle=1;
			editor.putInt("stateOfToggle",stateOfToggle);
			editor.putInt("IfItIsFirst",contador);
			editor.commit();
		} else {
			alarmToggle.setBackgroundColor(Color.parseColor("#009788"));
			text.setEnabled(true);
			caller.setEnabled(true);
			alarmTimePicker.setEnabled(true);
			caller_data=getSharedPreferences("user_data", MODE_PRIVATE);
			saatGosterme.setText("");
			SharedPreferences.Editor editor=caller_data.edit();
			// Null puts remove the text and name keys; the photo URI and its path are kept.
			editor.putString("text",null);
			editor.putString("name",null);

			if(String.valueOf(gender.getSelectedItem())=="Male")
			{
				genderType=1;
			}
			else if(String.valueOf(gender.getSelectedItem())=="Female")
			{
				genderType=0;
			}
			editor.putInt("gender",genderType);
			stateOfToggle=0;
			editor.putInt("stateOfToggle",stateOfToggle);
			editor.commit();
			
			// After a restart the alarm's PendingIntent has to be rebuilt to cancel it
			if(pendingIntent==null)
			{
				pendingIntent = PendingIntent.getBroadcast(this, 0,
						new Intent(this, AlarmReceiver.class), 0);
			}
			alarmManager.cancel(pendingIntent);
			setAlarmText("");
			Log.d("MyActivity", "Alarm Off");
		}
	}

	public void setAlarmText(String alarmText) {
		saatGosterme.setText(alarmText);
	}
	
	@Override
	public void onBackPressed() {
		
		   showDialog(DIALOG_ALERT);
			
		
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences stateOfEntrance0=getSharedPreferences("user_data", MODE_PRIVATE);
		SharedPreferences.Editor editor0=stateOfEntrance0.edit();
		editor0.putInt("FirstTime", contador);
		editor0.commit();
		
	}	
	
	
	
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_ALERT:
				// Builds and shows the dialog itself whenever DIALOG_ALERT is requested; the value
				// returned is whatever the superclass gives for the id.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("If you like WhatsApp FakeCall please rate!");
				builder.setTitle("Rate");
				builder.setCancelable(true);
				builder.setIcon ( R.drawable.rate);
				// Exit finishes and opens the launcher, and Rate opens the store page; because the
				// dialog is cancelable, back or a tap outside just closes it.
				builder.setPositiveButton(Html.fromHtml("<font color='#6b394c'><b>Exit</b></font>"), new OkOnClickListener());
				builder.setNeutralButton(Html.fromHtml("<font color='#6b394c'><b>Rate</b></font>"), new RateOnClickListener());
			AlertDialog dialog = builder.create();
			dialog.show();
			}
		return super.onCreateDialog(id);
	}
	
		private final class CancelOnClickListener implements
	 			DialogInterface.OnClickListener {
	 		public void onClick(DialogInterface dialog, int which) {
	 			Toast.makeText(getApplicationContext(),
	 					Html.fromHtml("<font color='#2EFEF7'><b>(@_@)</b></font>"
	 						),
	 					Toast.LENGTH_LONG).show();
	 		}
	 	}
		
		 private final class OkOnClickListener implements
		 DialogInterface.OnClickListener {
		 public void onClick(DialogInterface dialog, int which) {
		 // Finishes this screen and then brings up the launcher through a CATEGORY_HOME intent
		 // started in a new task.
		 MainActivity.this.finish();
		 Intent i = new Intent(Intent.ACTION_MAIN);
		 i.addCategory(Intent.CATEGORY_HOME);
		 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 MainActivity.this.startActivity(i);
		 }
	}
	 
		
	public void FullScreencall() {
	      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
	          getWindow().getDecorView().setSystemUiVisibility(View.GONE);
	      } else {
	          //for higher api versions.
	          final View decorView = getWindow().getDecorView();
	          // On KitKat and later, sticky immersive mode hides the navigation bar; a swipe shows
	          // it briefly and it then hides again.
	          int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	          decorView.setSystemUiVisibility(uiOptions);
	      }
	 }

	 
	 private final class RateOnClickListener implements
		DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// If no app can open the link, the exception is printed and nothing else happens.
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sylero.prankcallforwhatsapp"));
				startActivity(browserIntent);
			} 
			catch(ActivityNotFoundException e) { e.printStackTrace(); }
			
		}
	}
		 
		 
		 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Only a successful pick with SELECT_PICTURE is handled; cancelling leaves the stored
			// photo unchanged.
			if(resultCode==RESULT_OK)
			{
				if(requestCode==SELECT_PICTURE)
				{
	   				Uri selectedImageUri = data.getData();
					selectedImagePath = getPath(selectedImageUri);
					sekil.setImageURI(selectedImageUri);
					add_photo.setText("");
					sekil.setBackgroundResource(R.color.user_transparent);
					caller_data=getSharedPreferences("user_data",MODE_PRIVATE);
					SharedPreferences.Editor addUri=caller_data.edit();
					// Appending "" stores the URI's string form, which Call and CopyOfCall turn
					// back into a URI with Uri.parse.
					addUri.putString("selectedImageUri", selectedImageUri + "");
					addUri.putString("selectedImagePath", selectedImagePath);
					addUri.commit();
				}
			}
		}
	
		public String getPath(Uri uri)
		{
			String[] data={MediaStore.Images.Media.DATA};
			// Reads the DATA column of the first row, or gives null where the provider has none. The
			// call screens display the image from the URI, not from this path.
			Cursor cursor=managedQuery(uri, data, null, null, null);
			if(cursor==null) return null;
			int columnIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(columnIndex<0) return null;
		    	cursor.moveToFirst();
			return cursor.getString(columnIndex);
		}
		
		
}
