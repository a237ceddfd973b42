// Stand-in for the support library's WakefulBroadcastReceiver (not served here): holds a partial wake
// lock from startWakefulService until the started service calls completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
	private static int nextId = 1;

	public static synchronized ComponentName startWakefulService(Context context, Intent intent) {
		int id = nextId++;
		intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
		ComponentName service = context.startService(intent);
		if (service != null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + service.getClassName());
			// Held with no timeout, unlike the support library, which acquires for at most 60
			// seconds; an uncompleted intent keeps the lock here.
			lock.acquire();
			LOCKS.put(id, lock);
		}
		return service;
	}

	public static synchronized boolean completeWakefulIntent(Intent intent) {
		PowerManager.WakeLock lock = LOCKS.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
		if (lock == null) {
			return false;
		}
		lock.release();
		return true;
	}
}
