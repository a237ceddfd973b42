/*
 * Shows the about layout with its data text view filled from the intent's "data" string extra.
 */
package com.renlanix.shivchannel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.data)).setText(getIntent().getStringExtra("data"));
	}
}
