/*
 * Reports the storage state only while a TV socket exists: 1 when external storage is mounted, 0
 * otherwise, sent with "onelong".
 */
package com.belnenex.emedia;

import android.os.Environment;

/**
 * Tells a connected TV whether the phone's storage is mounted.
 */
class RefreshRunnable implements Runnable {
	final MainActivity activity;

	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.app.getSocket() != null) {
			boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			activity.sendCheckMounted(mounted ? 1 : 0, "onelong");
		}
	}
}
