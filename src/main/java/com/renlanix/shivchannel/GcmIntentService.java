package com.renlanix.shivchannel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * IntentService runs each intent on one worker thread, one at a time, so the blocking image
 * download and database write in sendNotification stay off the main thread.
 */
@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {
	public static final String TAG = "GCM Demo";
	/**
	 * Static and pre-incremented before every notify, so each notification gets a new id and none
	 * replaces another; the first id posted is 2. It restarts at 1 with each new process, so ids
	 * can repeat across restarts.
	 */
	public static int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	String mTitle;
	private DisplayImageOptions options;
	TaskStackBuilder stackBuilder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// With empty extras nothing is stored or posted, but the wake lock below is still
		// released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// All three handled message types post a notification from the same extras.
				sendNotification(extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(extras);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				sendNotification(extras);
				// Post notification of received message.
				
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendNotification(Bundle msg) {
		Log.d("RECIEVED",msg.toString());		
		// Without "type" nothing is stored, but a notification is still posted below.
		if (msg.getString("type")!=null)
		{
			// parseInt throws NumberFormatException on a non-numeric type. Type 1 goes to the
			// breaking-news preferences; any other number adds a row to the "Results" table.
			if(Integer.parseInt(msg.getString("type"))==1)
			{
				// One slot only: each type-1 message overwrites the previous one. MainActivity
				// reads NEWS and MSG from this file for its ticker.
				SharedPreferences sp=getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed=sp.edit();
				ed.putString("NEWS", msg.getString("tag"));
				ed.putString("LINK", msg.getString("link"));
				ed.putString("MSG", msg.getString("msg"));
				ed.putString("CODE", msg.getString("code"));
				ed.putString("ILINK", msg.getString("ilink"));
				ed.putString("DATE", msg.getString("date"));
				ed.putString("TYPE", msg.getString("type"));
				ed.commit();
			}
			else
			{
				Log.d("IN DB ",msg.toString());
				DatabaseHandler db=new DatabaseHandler(getApplicationContext());
				// A missing image link is stored as "", which lets the list adapter skip it with
				// its length check.
				db.addContact(new News(msg.getString("tag"),msg.getString("date"),msg.getString("link"),msg.getString("msg"),msg.getString("ilink", "")) , "Results");
			}
		}
		
		
		// A non-empty image link gets a custom layout with the downloaded picture; otherwise a
		// plain big-text notification is built.
		if(msg.getString("ilink", "").length()!=0)
		{
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).defaultDisplayImageOptions(options).build();
			ImageLoader.getInstance().init(config);

			// loadImageSync blocks until the image is fetched, which is only acceptable because
			// this runs on the worker thread.
			Bitmap loadedImage = ImageLoader.getInstance().loadImageSync(msg.getString("ilink"),options);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

			//the icon for the status bar
			int icon = R.drawable.logo;    
			//the text that will scroll on the status bar
			CharSequence tickerText = Html.fromHtml(msg.getString("tag"));
			//timestamp
			long when = System.currentTimeMillis();

			//Initialize the notification
			Notification notification = new Notification(icon, tickerText, when);
			//Inflate your custom Layout
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notywidget);
			//Set the reference to ImgView inside RemoteViews
			contentView.setImageViewBitmap(R.id.imgnoty, loadedImage);
			//Set the Text inside the widget's ttextView
			contentView.setImageViewBitmap(R.id.notytext, buildUpdate(msg.getString("tag"),getApplicationContext()));
			//Attach the RemoteViews to Notification
			notification.contentView = contentView;
			// The same layout serves as both the collapsed and the expanded view.
			notification.bigContentView = contentView;

			//Fire the mNotificationManager
			Intent notificationIntent = new Intent(this, MainActivity.class);
			//Pass the intent to PendingIntent to start the next Activity
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			//sets the notification to the statusbar in the notificationbox
			notification.contentIntent = contentIntent;

			//make the notification cleared when selected
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			//In order to set these values all together,you use |= 
			notification.defaults |= Notification.DEFAULT_LIGHTS; 
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			mNotificationManager.notify(++NOTIFICATION_ID, notification);
		}
		else
		{
			Intent IN=new Intent(getApplicationContext(), MainActivity.class);		
			stackBuilder=TaskStackBuilder.create(this);
			stackBuilder.addNextIntent(IN);
			// Request code 1 with FLAG_UPDATE_CURRENT makes every notification from this branch
			// share one PendingIntent, which opens MainActivity with no extras.
			PendingIntent pendingIntent =stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
			this.mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			// Missing tag or date fall back to "". The content text is the date followed directly
			// by the tag, with no separator.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(Html.fromHtml(msg.getString("tag", "")))
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(msg.getString("msg")))
			.setAutoCancel(true)
			.setContentText(Html.fromHtml(msg.getString("date", "").concat(msg.getString("tag", ""))));

			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			this.mNotificationManager.notify(++NOTIFICATION_ID, mBuilder.build());
		}
	}
	/**
	 * Renders the title as white 24px text on a bitmap 10 pixels narrower than the screen and 100
	 * pixels high. Text wraps at that width, and lines beyond 100 pixels are cut off. For example,
	 * a 720px-wide screen gives a 710x100 ARGB_4444 bitmap at 2 bytes per pixel, about 142,000
	 * bytes.
	 */
	static Bitmap buildUpdate(String title,Context context)
	{
		Bitmap myBitmap;		

		// The font is loaded from the assets on every call.
		Typeface tf=Typeface.createFromAsset(context.getAssets(),"gujarati.ttf");
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		myBitmap = Bitmap.createBitmap(size.x - 10, 100, Bitmap.Config.ARGB_4444);

		Canvas myCanvas=new Canvas(myBitmap);
		TextPaint tp=new TextPaint();
		tp.setTypeface(tf);
		tp.setColor(Color.WHITE);
		tp.setTextSize(24);
		tp.setAntiAlias(true);    
		StaticLayout sl=new StaticLayout(title,  tp, size.x - 10, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

		sl.draw(myCanvas);
		return myBitmap;
	}

}
