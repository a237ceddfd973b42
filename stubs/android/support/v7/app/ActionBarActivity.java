// Stand-in for the support library's ActionBarActivity (not served here): the framework Activity and its action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	public ActionBar getSupportActionBar() {
		// Never null here, unlike the support library without an action bar.
		return new ActionBar(getActionBar());
	}
}
