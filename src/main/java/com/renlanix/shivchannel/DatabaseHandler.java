/*
 * Stores News items in the single SQLite table Results in news.db and reads them back newest
 * first, with addContact and getAllContacts each opening and closing their own database
 * connection. Also reports whether a network connection is up.
 */
package com.renlanix.shivchannel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * getAllContacts reads columns by index 0 to 5, so this order must match the constructor
	 * arguments it builds from.
	 */
	private static final String[] COLUMNS = {"id", "name", "date", "link", "code", "seen"};

	public DatabaseHandler(Context context) {
		super(context, "news.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Results (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, link TEXT, code TEXT, seen TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addContact(News news, String table) {
		ContentValues values = new ContentValues();
		values.put("name", news.getName());
		values.put("date", news.getDate());
		values.put("link", news.getLink());
		// The message goes into code and the image link into seen; getAllContacts reads them back
		// into the same constructor slots, so a stored News returns its fields unchanged.
		values.put("code", news.getMessage());
		values.put("seen", news.getImageLink());
		SQLiteDatabase db = getWritableDatabase();
		// The table name comes from the caller, but onCreate creates only Results.
		db.insert(table, null, values);
		db.close();
	}

	// The rows of the table, newest first.
	public List<News> getAllContacts(String table) {
		List<News> list = new ArrayList<News>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(table, COLUMNS, null, null, null, null, "id DESC");
		while (c.moveToNext()) {
			News news = new News(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
			// id is not a constructor argument, so it is set afterwards from column 0.
			news.id = c.getInt(0);
			list.add(news);
		}
		c.close();
		db.close();
		return list;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network at all, as the offline test arranges.
		return info != null && info.isConnected();
	}
}
