/*
 * Startup work run off the UI thread. The browse root is loaded on the UI thread. Then either
 * connectDevice is called with the saved preferences, or a message opens the finder or the Wi-Fi
 * screen.
 */
package com.belnenex.emedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Lists the browse root, then connects to the saved device. With none saved it opens the finder,
 * or the Wi-Fi screen when no network is joined.
 */
class LoadTask implements Runnable {
	final MainActivity activity;

	LoadTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// The list and its adapter belong to the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.loadDirectory(activity.rootDir);
			}
		});
		activity.handler.sendEmptyMessage(2);
		SharedPreferences prefs = activity.getSharedPreferences(ContextApp.PREFS, Context.MODE_PRIVATE);
		if (prefs.contains("device_ip")) {
			activity.connectDevice(prefs);
		} else {
			String ssid = activity.getWifiSsid();
			// "<unknown ssid>" is what Android reports when the network name is unavailable, so it
			// counts as not joined.
			activity.handler.sendEmptyMessage(TextUtils.isEmpty(ssid) || ssid.equals("<unknown ssid>") ? 11 : 0);
		}
	}
}
