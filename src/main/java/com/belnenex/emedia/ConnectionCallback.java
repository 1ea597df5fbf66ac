/*
 * Keeps MainActivity.remote set to the bound service's RemoteSession while the binding lasts, and
 * resets it to null when the service disconnects.
 */
package com.belnenex.emedia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ConnectionCallback implements ServiceConnection {
	final MainActivity activity;

	ConnectionCallback(MainActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.remote = (RemoteSession) service;
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.remote = null;
	}
}
