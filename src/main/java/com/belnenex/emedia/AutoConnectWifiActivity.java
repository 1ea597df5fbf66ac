/*
 * Builds a tap list from the last Wi-Fi scan and joins the tapped network. onCreate keeps the scan
 * results and shows their SSIDs in the same order, so a list position indexes results directly.
 */
package com.belnenex.emedia;

import android.app.ListActivity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks in range; a tap joins one, with the passphrase typed above the list or
 * none, and returns result 1 so that MainActivity opens the finder.
 */
public class AutoConnectWifiActivity extends ListActivity {
	private WifiManager wifiManager;
	private List<ScanResult> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// startScan runs in the background. getScanResults returns what the system already holds,
		// so a fresh screen may list an earlier scan.
		wifiManager.startScan();
		results = wifiManager.getScanResults();
		// With no results the list is empty rather than null, so the loop and later taps need no
		// null check.
		if (results == null)
			results = new ArrayList<ScanResult>();
		ArrayList<String> names = new ArrayList<String>();
		for (ScanResult result : results) {
			names.add(result.SSID);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration wants the SSID wrapped in double quotes, so Home becomes "Home".
		config.SSID = "\"" + results.get(position).SSID + "\"";
		String passphrase = ((EditText) findViewById(R.id.wifi_password)).getText().toString();
		// An empty field means an open network. Any text is used as a pre-shared key, quoted the
		// same way.
		if (passphrase.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + passphrase + "\"";
		}
		// addNetwork returns the new network's id, and enableNetwork with true connects to it,
		// turning the others off.
		wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
		setResult(1);
		finish();
	}
}
