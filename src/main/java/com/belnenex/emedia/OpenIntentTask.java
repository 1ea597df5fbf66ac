/*
 * Runs on an AsyncTask worker thread, with the finder's result intent as its only argument.
 */
package com.belnenex.emedia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Saves the device that the finder returned, then connects to it.
 */
class OpenIntentTask extends AsyncTask<Intent, Void, Void> {
	final MainActivity activity;

	OpenIntentTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Intent... intents) {
		Intent data = intents[0];
		SharedPreferences prefs = activity.getSharedPreferences(ContextApp.PREFS, Context.MODE_PRIVATE);
		// commit finishes writing before connectDevice is handed the same preferences. Missing
		// ports fall back to 2012 and 25123.
		prefs.edit().putString("device_ip", data.getStringExtra("deviceIp"))
				.putInt("device_port", data.getIntExtra("devicePort", 2012))
				.putString("device_name", data.getStringExtra("deviceName"))
				.putInt("device_speaker_port", data.getIntExtra("deviceSpeakerPort", 25123)).commit();
		activity.connectDevice(prefs);
		return null;
	}
}
