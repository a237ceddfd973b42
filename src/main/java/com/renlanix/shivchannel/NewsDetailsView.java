/*
 * Shows one news item's title, date, text, optional image and source link, with the title and text
 * rendered from HTML in a Gujarati font loaded from assets. Clicking the link opens it with an
 * ACTION_VIEW intent.
 */
package com.renlanix.shivchannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

// Type 1: the breaking news kept in BREAKING_NEWS; type 2: a stored row handed on as extras.
public class NewsDetailsView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		Intent in = getIntent();
		String title, date, text, ilink, link;
		// A missing type extra counts as 2, so any intent without it reads the item from its
		// extras.
		if (in.getIntExtra("type", 2) == 1) {
			SharedPreferences sp = getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
			// A title default of "-" keeps Html.fromHtml from receiving null when no breaking news
			// is stored; the other fields default to empty text.
			title = sp.getString("NEWS", "-");
			date = sp.getString("DATE", "");
			text = sp.getString("MSG", "");
			ilink = sp.getString("ILINK", "");
			link = sp.getString("LINK", "");
		} else {
			title = in.getStringExtra("tag");
			date = in.getStringExtra("date");
			text = in.getStringExtra("text");
			ilink = in.getStringExtra("ilink");
			link = in.getStringExtra("link");
		}
		Typeface tf = Typeface.createFromAsset(getAssets(), "gujarati.ttf");
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(Html.fromHtml(title));
		titleView.setTypeface(tf);
		((TextView) findViewById(R.id.date)).setText(date);
		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(Html.fromHtml(text));
		textView.setTypeface(tf);
		// Image loading is skipped for a null or empty link, which the test items use.
		if (ilink != null && ilink.length() > 0) {
			ImageLoader.getInstance().displayImage(ilink, (ImageView) findViewById(R.id.img));
		}
		TextView linkView = (TextView) findViewById(R.id.link);
		linkView.setText(link);
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// link is assigned exactly once in either branch, so it is effectively final and
				// can be captured here.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
	}
}
