/*
 * Discovers TVs on the local network. onCreate makes a broadcast UDP socket and starts run on its
 * own thread. run sends one probe, then loops on receive, handing each valid answer to the UI
 * thread, which appends it to devices and its name to the adapter. finish closes the socket, which
 * makes the blocked receive throw and ends the thread.
 */
package com.belnenex.emedia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Finds the TVs that answer a UDP probe and lists them by name. A tap sets the app's device info and
 * returns the TV's address and ports; back returns RESULT_CANCELED.
 */
public class FindDeviceActivity extends ListActivity implements Runnable {
	/** Each TV that answered: address, name, "control-port speaker-port", info. */
	private final ArrayList<String[]> devices = new ArrayList<String[]>();
	private ArrayAdapter<String> names;
	private DatagramSocket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(names);
		try {
			socket = new DatagramSocket();
			// If the socket cannot be made it stays null, and run then ends at once in its catch.
			socket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		new Thread(this).start();
	}

	/**
	 * Sends the probe to the search address, a setting that is the broadcast address by default,
	 * then lists each answer until the screen closes the socket.
	 */
	public void run() {
		try {
			String address = getSharedPreferences(ContextApp.PREFS, MODE_PRIVATE).getString("search_address",
					"255.255.255.255");
			byte[] probe = ("searchDevice\r\n" + (Build.MODEL != null ? Build.MODEL : "EMedia") + "\r\n\r\n").getBytes();
			// The probe goes to port 2012 and carries the phone's model, or "EMedia" when no model
			// is known.
			socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(address), 2012));
			// One buffer serves every reply, and each reply is copied into a String before the
			// next receive.
			byte[] buf = new byte[1024];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				final String[] lines = new String(buf, 0, packet.getLength()).split("\r\n");
				final String ip = packet.getAddress().getHostAddress();
				// A valid reply has at least four CRLF-separated lines and starts with
				// "searchDevice". For example: "searchDevice", "Living room", "2012 25123", then
				// the info line.
				if (lines.length >= 4 && lines[0].equals("searchDevice")) {
					runOnUiThread(new Runnable() {
						public void run() {
							// devices and names are changed together on the UI thread, so a list
							// position indexes both.
							devices.add(new String[] { ip, lines[1], lines[2], lines[3] });
							names.add(lines[1]);
						}
					});
				}
			}
		} catch (Exception e) {
			// the socket was closed, or there is no network
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		String[] device = devices.get(position);
		// "2012 25123" gives control port 2012 and speaker port 25123.
		String[] ports = device[2].split(" ");
		((ContextApp) getApplication()).setDeviceInfo(device[3]);
		setResult(RESULT_OK, new Intent().putExtra("deviceIp", device[0]).putExtra("deviceName", device[1])
				.putExtra("devicePort", Integer.parseInt(ports[0]))
				.putExtra("deviceSpeakerPort", Integer.parseInt(ports[1])));
		finish();
	}

	@Override
	public void finish() {
		// The null check covers a socket that onCreate could not make.
		if (socket != null)
			socket.close();
		super.finish();
	}
}
