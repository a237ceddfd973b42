/*
 * Shows the stored news list and a scrolling breaking-news line, and on a first launch starts a
 * one-time push registration. onCreate fills the list from the DatabaseHandler "Results" table and
 * the headline from the "BREAKING_NEWS" preferences, both written by GcmIntentService; taps open
 * NewsDetailsView with either type 1 alone or the row's fields plus type 2. While the "GCM"
 * preferences lack the registered flag and the network and Play Services are available, it
 * launches an account picker. onActivityResult then registers with GCM on a background thread,
 * sends the account name and registration ID to the backend, and stores the ID with the app's
 * version code. The flag is set only when the backend call succeeds.
 */
package com.renlanix.shivchannel;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends ActionBarActivity {

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key of the boolean in the "GCM" preferences that is set after the backend accepts the
	 * registration; onCreate skips the account picker when it is true.
	 */
	public static final String IS_REG = "is_registered";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key of the version code stored beside the registration ID; getRegistrationId treats a stored
	 * version that differs from the installed one as no registration.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Request code of the account picker, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_EMAIL = 11;
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	String regId;
	/**
	 * Counts failed backend calls for this activity instance; it is only ever incremented, so at
	 * most three retries follow the first failure.
	 */
	int retries;
	// Your Sender ID that you got from GCM
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	
	// Display Image Options
	boolean is_app_init;
	private DisplayImageOptions options;
	ProgressDialog dialog;
	String s_id;
	Typeface myTypeface;
	RequestParams params;	
	/**
	 * Null until onActivityResult assigns the application context; checkPlayServices and the
	 * registration task use it, so they must run after that assignment.
	 */
	Context context;
	SharedPreferences sp;

	SampleAdapter adapter;
	ListView list;
	LayoutInflater inflater;
	/**
	 * Kept in the same order as the adapter's items, so a list position indexes both.
	 */
	List<News> contacts;
	String share;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_view);
		list = (ListView) findViewById(R.id.list);				
		// The action bar shows only the custom view, which is the logo set just below.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		ImageView logo=new ImageView(this);
		logo.setImageResource(R.drawable.logo);
		getSupportActionBar().setCustomView(logo);

		// Loaded once here and applied to the breaking-news line and to every row's texts.
		myTypeface=Typeface.createFromAsset(getAssets(),"gujarati.ttf");			
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		// The shared ImageLoader must be initialised before the adapter's getView calls
		// displayImage.
		ImageLoader.getInstance().init(config);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		LinearLayout bottom = (LinearLayout) this.findViewById(R.id.bottombar);

		// The AD_ENABLE resource set to "true" shows the ad and hides the bottom bar; any other
		// value hides the ad instead.
		if(getResources().getString(R.string.AD_ENABLE).equalsIgnoreCase("true"))
		{
			bottom.setVisibility(View.GONE);
		}
		else
		{
			adView.setVisibility(View.GONE);
		}

		if (DatabaseHandler.isNetworkAvailable(this.getApplicationContext())) {				
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		}	
		else
		{
			// Without a network the ad is hidden and the bottom bar shown, whatever AD_ENABLE
			// says.
			adView.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}			

		SharedPreferences spn=getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
		TextView br=(TextView)findViewById(R.id.brnews);
		// Before any type 1 push has been stored, the defaults give the text "- :- ".
		br.setText(Html.fromHtml(spn.getString("NEWS", "-") +" :- "+spn.getString("MSG", "")));
		br.setTypeface(myTypeface);
		// The selected state is what lets a marquee-style TextView scroll.
		br.setSelected(true);
		br.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in=new Intent(MainActivity.this,NewsDetailsView.class);
				// Only the type is passed; no item fields go with it.
				in.putExtra("type", 1);
				startActivity(in);	
			}
		});
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new SampleAdapter(this);

		DatabaseHandler db=new DatabaseHandler(this);
		// Each stored News row is copied into a SampleItem, keeping the order returned by
		// getAllContacts.
		contacts=db.getAllContacts("Results");
		
		for (News cn : contacts) {
			adapter.add(new SampleItem(cn.getID(),cn.getName(),cn.getDate(),cn.getLink(),cn.getMessage(),cn.getImageLink()));			
		}

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {						
				Intent intent=new Intent(MainActivity.this,NewsDetailsView.class);								
				// Reading contacts by the clicked position is valid because the adapter was filled
				// from the same list in the same order.
				intent.putExtra("link",contacts.get(position).getLink());
				intent.putExtra("ilink",contacts.get(position).getImageLink());
				intent.putExtra("text",contacts.get(position).getMessage());
				intent.putExtra("date", contacts.get(position).getDate());
				intent.putExtra("tag",contacts.get(position).getName());
				intent.putExtra("type", 2);					
				startActivity(intent);					
			}
		});

		sp=getSharedPreferences("GCM", Context.MODE_PRIVATE);
		is_app_init=sp.getBoolean(IS_REG, false);
		// The returned ID is only logged here; it does not decide whether registration runs.
		Log.d("GCM",getRegistrationId(getApplicationContext())+" : id");

		if(!is_app_init)
		{

			if (DatabaseHandler.isNetworkAvailable(this.getApplicationContext())) {
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getBaseContext());

				if (status == ConnectionResult.SUCCESS) {
					Intent googlePicker = null;
					try {
						// The picker offers only Google accounts; its result arrives in
						// onActivityResult under REQUEST_CODE_EMAIL. If no activity can open it,
						// the exception is swallowed and the flag stays false, so the next launch
						// tries again.
						googlePicker = AccountPicker.newChooseAccountIntent(
								null, null, new String[]{"com.google"},
								false, null, null, null, null);
						startActivityForResult(googlePicker,
								REQUEST_CODE_EMAIL);
					} catch (ActivityNotFoundException ex) {

					}
				} else
					GooglePlayServicesUtil.getErrorDialog(status, this,
							10).show();
			} else {
				// The alert cannot be dismissed; registration is attempted again on a later launch
				// because the flag is still false.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);	
				alert.setCancelable(false);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data! Please check your internet connection");
				alert.show();
			}		
		}		
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;		
	}
	public void openHind(View v)
	{
		// Opens the URL held in a string resource with an ACTION_VIEW intent; openQry below does
		// the same with another resource.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
		startActivity(browserIntent);
	}
	public void openQry(View v)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
		startActivity(browserIntent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch(id)
		{
		
		case R.id.action_about:
			Intent about=new Intent(getApplicationContext(),About.class);
			// The HTML resource is parsed and turned back into a plain string, so About receives
			// text without tags.
			about.putExtra("data", Html.fromHtml(getResources().getString(R.string.aboutdetails)).toString());
			startActivity(about);
			break;
		case R.id.action_contact:
			Intent about1=new Intent(getApplicationContext(),About.class);
			about1.putExtra("data", Html.fromHtml(getResources().getString(R.string.contactdetails)).toString());
			startActivity(about1);
			break;
		case R.id.action_live:
			Uri stream = Uri.parse(getResources().getString(R.string.livelink));
			Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
			startActivity(videointent);
			break;
		}
		// Every case still falls through to the superclass call, whose result is returned.
		return super.onOptionsItemSelected(item);	
	}	

	/**
	 * Holds one row's fields for SampleAdapter.
	 */
	private class SampleItem {
		public int id;
		public String name;
		public String date;
		public String link;
		public String message;
		public String imageLink;
		public SampleItem(int i, String name, String date, String link, String message,String imageLink) {
			this.id=i;
			this.name = name;
			this.date=date;
			this.message=message;
			this.link=link;
			this.imageLink=imageLink;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.result_row, parent, false);
			if (view == null) {
				inflater.inflate(R.layout.result_row, parent, false);
			}

			TextView title = (TextView) view.findViewById(R.id.date);			
			TextView message = (TextView) view.findViewById(R.id.msg);
			ImageView v=(ImageView)view.findViewById(R.id.img);
			// Any exception, such as one raised by a null field, is caught and printed, and the
			// partly filled row is still returned.
			try
			{
				title.setText(Html.fromHtml((getItem(position).name)));
				// The message and the date are shown on two lines joined by a line break.
				message.setText(Html.fromHtml(getItem(position).message+"<br>"+getItem(position).date));				
				Log.d("image",getItem(position).imageLink);
				// An empty image link leaves the ImageView as inflated from the layout.
				if(getItem(position).imageLink.length()>0)
				{
					ImageLoader.getInstance().displayImage(getItem(position).imageLink,v, options);				
				}
				title.setTypeface(myTypeface);
				message.setTypeface(myTypeface);
				message.setSelected(true);
				message.requestFocus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return view;
		}

	}
	@SuppressWarnings("deprecation")
	private void show_dialoge(String title,View data)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		// set dialog message			
		alertDialogBuilder.setView(data);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();  
		// show it
		alertDialog.show();   
	}

	/**
	 * Returns the stored registration ID, or "" when none is stored or the app's version code has
	 * changed since it was saved; for example a stored version 3 with installed version 4 gives
	 * "".
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getSharedPreferences("GCM",
				Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.i("ID",registrationId);
		if (registrationId == ""  || registrationId ==null ) {
			Log.i("GCM", "Registration not found.");
			return "";
		}

		// The Integer.MIN_VALUE default keeps a missing version from matching a real version code.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("GCM", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 * @param s_id account name sent to the backend
	 */
	private void registerInBackground(final String s_id) {
		// register is a blocking network call, so it runs in doInBackground off the UI thread; the
		// gcm field is created only if still null.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String msg = "";
				try {

					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);				

					}
					regId = gcm
							.register(SENDER_ID);
					Log.d("GCM REGISTRATION ID", regId);
					// You should send the registration ID to your server over
					// HTTP,
					// so it can use GCM/HTTP
					// or CCS to send messages to your app.								


					if (regId != "" || regId != null) {
						// The backend request is made before the ID is stored locally, and the
						// local store happens whatever the backend answers.
						sendRegistrationIdToBackend(s_id);
						storeRegistrationId(context, regId);
					}
				} catch (Exception ex) {
					// The error text becomes the task's result, and onPostExecute does nothing
					// with it.
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Relies on the context field, so this may only be called after onActivityResult has set
		// it.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A recoverable problem shows Google's resolution dialog, otherwise it is only logged;
			// both paths return false and stop registration.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void sendRegistrationIdToBackend(String s_id) {
		// Sends the account name, the current regId field and the type resource, so regId must be
		// set before this is called.
		params = new RequestParams();
		params.put("email",s_id);
		params.put("regid", regId);
		params.put("type", getResources().getString(R.string.type));
		Log.d("param",params.toString());		
		Api_web.get("https://www.backend.example/website/android/app/register.asp", params, new AsyncHttpResponseHandler() {
			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(String data) {
				try
				{
					SharedPreferences prefs = getSharedPreferences("GCM",Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					// The registered flag is the only thing written on success; it is what stops
					// the account picker on later launches.
					ed.putBoolean(IS_REG, true);
					ed.commit();
					ed.clear();
					Log.d("DATA FROM SERVER",data.toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// When the response returned by REST has Http response code other
			// than '200', retry the registration up to 3 times, waiting longer each time
			@Override
			public void onFailure(Throwable e, String response) {
				Log.d("Fail",String.valueOf(response));
				// Delays grow with the counter: 30 s after the first failure, 60 s after the
				// second, 90 s after the third; a fourth failure stops retrying. The handler is
				// bound to the main looper, so retries run on the UI thread whatever thread
				// reports the failure.
				if (++retries <= 3) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							sendRegistrationIdToBackend(s_id);
						}
					}, retries * 30000);
				}
			}
			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getSharedPreferences("GCM",
				Context.MODE_PRIVATE);
		// The version code saved with the ID is what getRegistrationId later compares against.
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// Reads versionCode for this package; a NameNotFoundException is rethrown unchecked.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the result of the account picker
		if (requestCode == REQUEST_CODE_EMAIL
				&& resultCode == RESULT_OK) {
			// The chosen account name becomes the "email" parameter sent to the backend.
			final String accountName = data
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			// A non-cancellable progress dialog covers the start of registration and is closed by
			// the timer below, not by registration finishing.
			dialog = ProgressDialog.show(MainActivity.this, "", "Initilizing",
					true);
			dialog.setCancelable(false);
			dialog.show();								
			// Set before checkPlayServices and registerInBackground, which both depend on it.
			context = getApplicationContext();						
			// Check device for Play Services APK. If check succeeds, proceed
			// with
			//  GCM registration.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
				// The value read from preferences is overwritten when the background task stores
				// the newly registered ID.
				regId = getRegistrationId(context);								
				if (regId != null || regId != "") {
					registerInBackground(accountName);						
				}
			}
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					if (dialog.isShowing()) {

						dialog.cancel();

					}
				}
			};
			// The handler belongs to the UI thread, and the dialog is cancelled 5000 ms later if
			// it is still showing.
			Handler h = new Handler();
			h.removeCallbacks(runnable);
			h.postDelayed(runnable, 5000);
		}
	}
}
