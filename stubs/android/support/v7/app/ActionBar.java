// Stand-in for the support library's ActionBar (not served here): hands on to the framework's action bar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {
	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayOptions(int options) {
		bar.setDisplayOptions(options);
	}

	public void setCustomView(View view) {
		bar.setCustomView(view);
	}
}
