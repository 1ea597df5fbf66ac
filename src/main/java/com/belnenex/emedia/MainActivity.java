/*
 * Main screen that browses the phone's storage as a list or grid and drives a networked display
 * over the TCP socket kept in the application object. onCreate holds a dim wake lock, picks /mnt
 * or external storage as the root, starts the cache and web services and queues the scan and load
 * tasks on a static thread pool. Each message to the device is a command line, an argument line
 * and a blank line, written and flushed on the shared socket; connectDevice opens that socket,
 * greets the device and then sends the auth line. Tapping a file sends Openfile for non-images and
 * opens a player, image viewer or remote screen, while bits of the device's sn value decide which
 * buttons, menu items and long-press saving are offered. finish sends sayByebye, closes the socket
 * and kills the process.
 */
package com.belnenex.emedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belnenex.emedia.tvremote.RemoteMainActivity;
import com.belnenex.emylive.EMyLiveActivity;
import com.belnenex.emylive.EMyLiveActivity9;
import com.belnenex.escreen.ScreenCapService;
import com.belnenex.escreen.util.RootUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click, scroll, item-click and long-click listener; onClick serves the
 * five feature buttons, while the category tabs get separate listener objects in bindLayouts.
 */
public class MainActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static so the player and image screens can read it; onItemClick assigns the entries list
	 * itself, not a copy, when the view mode matches the tapped file type.
	 */
	public static List playlist = new ArrayList();
	/**
	 * Lower-case paths under external storage that isVisibleFile hides; initExcludedPaths fills it
	 * during onCreate.
	 */
	private static final HashSet excludedPaths = new HashSet();
	/**
	 * Runs ScanTask and LoadTask, which are queued at the end of onCreate; finish shuts it down.
	 */
	public static ExecutorService executor;
	/**
	 * Set after the first entry of a non-image listing, so the '#' parent entry is added only once
	 * per load; callers clear it before each loadDirectory.
	 */
	private boolean listed;
	/**
	 * onItemClick checks it against 3 for media and 2 for images before handing the listing over
	 * as playlist; back in album mode sets it to 2.
	 */
	int viewMode = 1;
	boolean gridMode;
	/**
	 * Backing list of the adapter; loadDirectory and back handling invalidate the adapter before
	 * clearing it.
	 */
	List entries = new ArrayList();
	Vector roots = new Vector();
	private String rootPath;
	File rootDir;
	File parentDir;
	List pending = new CopyOnWriteArrayList();
	int counter;
	boolean imageOnly;
	boolean albumMode;
	/**
	 * Time of the last back press at the root, used for the two-second exit check.
	 */
	private long lastBackTime = 0;
	ProgressDialog loadingDialog;
	String deviceName;
	String deviceIp;
	FileListAdapter adapter;
	ListView fileList;
	GridView gridView;
	public static boolean busy;
	/**
	 * Volatile so writes are seen across threads; this class sets 0 in onCreate, 2 on a grid tap,
	 * 1 when back leaves the grid and 10 in finish.
	 */
	public static volatile int state;
	public static int lastFirstVisible = 0;
	int index = 0;
	/**
	 * Every '#' marker that loadDirectory creates is recorded here, once each, and finish deletes
	 * them all.
	 */
	private List tempFiles = new ArrayList();
	static final String[] cameraDirs = { Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera",
			Environment.getExternalStorageDirectory().toString() + "/external_sd/DCIM/Camera" };
	private PowerManager.WakeLock wakeLock;

	/**
	 * Writes the 'auth' header, then a line of external storage path, value and tag separated by
	 * spaces, then a blank line, and flushes. Without a socket nothing is sent; write errors are
	 * printed and swallowed, so the caller gets no failure signal.
	 */
	final void sendAuth(final int i, final String s) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				String info = "auth\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + " " + i + " "
						+ s + "\r\n" + "\r\n";
				socket.getOutputStream().write(info.getBytes());

				app.getSocket().getOutputStream().flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the saved port, name, ip and speaker port (with defaults), closes any previous socket,
	 * then connects with a 3-second connect timeout and a 6.5-second read timeout. It blocks on
	 * the network and sleeps, so it belongs on a background thread. Handler message 0 reports
	 * failure and 2 success; an empty ip sends neither.
	 */
	final void connectDevice(SharedPreferences sharedPrefs) {
		int port = sharedPrefs.getInt("device_port", 2012);
		deviceName = sharedPrefs.getString("device_name", "U");
		deviceIp = sharedPrefs.getString("device_ip", "0.0.0.0");
		int speakerPort = sharedPrefs.getInt("device_speaker_port", 25123);

		Socket socket = app.getSocket();
		if (socket != null) {
			// Each stream and the socket close in their own try, so a failure on one still lets
			// the others close.
			try {
				socket.getOutputStream().close();
			} catch (Exception ignore) {
			}
			try {
				socket.getInputStream().close();
			} catch (Exception e) {
			}
			try {
				socket.close();
			} catch (Exception ignore) {
			}
		}
		try {
			if (!TextUtils.isEmpty(deviceIp)) {
				Socket activeSocket = new Socket();
				activeSocket.connect(new InetSocketAddress(InetAddress.getByName(deviceIp), port), 3000);
				activeSocket.setSoTimeout(6500);
				// The new socket is stored in the app before greeting, because sayHello and
				// sendAuth read it back from there.
				app.setConnection(activeSocket, deviceIp, deviceName, port);
				app.setSpeakerPort(speakerPort);
				sayHello();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Stays 0 if the remote reports no positive value within the 3 seconds, and that 0
				// is still sent.
				int authValue = 0;
				if (remote != null) {
					try {
						// Poll the remote for an auth value for up to 3 seconds
						long startTime = System.currentTimeMillis();
						do {
							authValue = this.remote.readAuthValue();
							if (authValue > 0) {
								break;
							}
						} while (System.currentTimeMillis() - startTime < 3000);
					} catch (Exception e) {
						// A failure while polling reports message 0 and returns without sending
						// auth.
						this.handler.sendEmptyMessage(0);
						return;
					}
				} else {
					// Without a remote session the auth value comes from the application object.
					authValue = app.getAuthValue();
				}
				sendAuth(authValue, "onelong");
				this.handler.sendEmptyMessage(2);
			}
		} catch (Exception e2) {
			this.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Same framing as sendAuth but with the 'CheckMounted' header; errors are printed and dropped.
	 */
	final void sendCheckMounted(final int mounted, final String l) {
		Socket sock = app.getSocket();
		if (sock != null) {
			try {
				String info = "CheckMounted\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + " "
						+ mounted + " " + l + "\r\n" + "\r\n";
				sock.getOutputStream().write(info.getBytes());

				app.getSocket().getOutputStream().flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the SSID of the current Wi-Fi connection as WifiManager reports it.
	 */
	final String getWifiSsid() {
		return ((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
	}

	/**
	 * Rebuilds entries from one folder. In image mode it keeps only image files; otherwise it
	 * keeps a '#' parent entry below the root, non-empty visible folders other than a set of
	 * system names, and files whose MIME type is image, application, audio, video or text.
	 * parentDir stays null at the root (paths compared ignoring case), which onKeyDown uses to
	 * choose between going up and exiting.
	 */
	final void loadDirectory(File toLoad) {
		adapter.notifyDataSetInvalidated();
		currentPath = toLoad.getAbsolutePath();
		entries.clear();

		boolean atRoot = true;
		if (!rootPath.equalsIgnoreCase(currentPath)) {
			atRoot = false;
			parentDir = toLoad.getParentFile();
		} else
			parentDir = null;

		File[] files = toLoad.listFiles();
		// listFiles returns null for unreadable paths; entries then stay empty.
		if (files != null) {

			for (final File file : files) {
				String fn = file.getName();
				String path = file.getAbsolutePath();
				String type = MimeTypes.getMimeType(path);
				if (imageOnly) {
					if (file.isFile() && type.startsWith("image/"))
						entries.add(file);
				} else {
					// The "#" entry leads back to the parent directory
					if (!listed && !atRoot) {
						// The marker is a File named '#' inside the listed folder; onItemClick
						// recognises it by name only.
						String parentPath = file.getParent();
						File pfile = new File(parentPath + "/" + "#");
						if (!tempFiles.contains(pfile))
							tempFiles.add(pfile);

						entries.add(pfile);
					}
					// A folder is kept only if it lists at least one child, has no leading dot, is
					// none of android, lost.dir, asec, cache or data in any case, and has no
					// 'com.' prefix; the empty branches below drop those names.
					if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0
							&& !fn.startsWith("."))
						if (fn.equalsIgnoreCase("android")) {

						} else if (fn.equalsIgnoreCase("lost.dir")) {
						} else if (fn.equalsIgnoreCase("asec")) {

						} else if (fn.startsWith("com.")) {
						}

						else if (fn.equalsIgnoreCase("cache")) {

						} else if (fn.equalsIgnoreCase("data")) {

						} else {
							entries.add(file);
						}
					else if (file.isFile()
							&& (type.startsWith("image/") || type.startsWith("application/")
									|| type.startsWith("audio/") || type.startsWith("video/") ||

									type.startsWith("text/"))) {
						entries.add(file);
					}
					// Set inside the loop body, so only the first pass can add the '#' entry.
					listed = true;
				}
			}
			// Sorting is skipped when the folder holds 500 or more items, which keeps listFiles
			// order; comparator errors are ignored and leave the list unsorted.
			if (toLoad.listFiles().length < 500) {
				try {
					Collections.sort(entries, new FileSortComparator(this));
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Reads the hex digits after 'sn=0x' in the device info. Bit 0 shows the mirror button and
	 * otherwise hides it; bit 5 hides the escreen button. For 'sn=0x21' (33) both bits are set, so
	 * mirror shows and escreen hides. Without device info the mirror button is hidden; info with
	 * no sn value changes nothing.
	 */
	final void updateMirrorVisibility() {
		String info = app.getDeviceInfo();
		if (!TextUtils.isEmpty(info)) {
			Pattern pattern = Pattern.compile("sn=0x([0-9a-fA-F]+)");
			Matcher matcher = pattern.matcher(info);
			if (matcher.find()) {
				// BigInteger accepts hex of any length, and intValue keeps only the low 32 bits.
				int sn = new BigInteger(matcher.group(1), 16).intValue();

				if ((sn & 1) == 1) {
					findViewById(com.belnenex.emedia.R.id.mirror_tv_divider).setVisibility(View.VISIBLE);
					mirrorTvLayout.setVisibility(View.VISIBLE);
				} else {
					findViewById(com.belnenex.emedia.R.id.mirror_tv_divider).setVisibility(View.GONE);
					mirrorTvLayout.setVisibility(View.GONE);
				}
				if ((sn & 32) != 0) {
					findViewById(com.belnenex.emedia.R.id.escreen_divider).setVisibility(View.GONE);
					escreenLayout.setVisibility(View.GONE);
				}
			}
		} else {
			findViewById(com.belnenex.emedia.R.id.mirror_tv_divider).setVisibility(View.GONE);
			mirrorTvLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Static so code holding only the app can call it. Sends the 'Openfile' header and an 'Open'
	 * line made of the PathCodec-encoded path and the MIME type, separated by spaces.
	 */
	static void sendOpenFile(ContextApp app, File file) {
		Socket sock = app.getSocket();
		if (sock != null) {
			try {
				String fullPath = file.getAbsolutePath();
				String info = "Openfile\r\n" + "Open " + PathCodec.encode(fullPath) + " "
						+ MimeTypes.getMimeType(fullPath) + "\r\n" + "\r\n";
				sock.getOutputStream().write(info.getBytes());

				app.getSocket().getOutputStream().flush();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as sendOpenFile but with the 'Savefile' header and a 'Save' line.
	 */
	final void sendSaveFile(File file) {
		Socket sock = app.getSocket();
		if (sock != null) {
			try {
				String fullPath = file.getAbsolutePath();
				String info = "Savefile\r\n" + "Save " + PathCodec.encode(fullPath) + " "
						+ MimeTypes.getMimeType(fullPath) + "\r\n" + "\r\n";
				sock.getOutputStream().write(info.getBytes());
				app.getSocket().getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Greets the device with the phone model, or 'EMedia' when Build.MODEL is null.
	 */
	final void sayHello() {
		Socket sock = app.getSocket();
		try {
			if (sock != null) {
				String model = Build.MODEL != null ? Build.MODEL : "EMedia";
				String info = "sayHello" + "\r\n" + model + "\r\n" + "\r\n";
				sock.getOutputStream().write(info.getBytes());
				app.getSocket().getOutputStream().flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counterpart of sayHello; finish sends it before closing the socket.
	 */
	private void sayGoodbye() {
		Socket sock = app.getSocket();
		try {
			if (sock != null) {
				String model = Build.MODEL != null ? Build.MODEL : "EMedia";
				String info = "sayByebye" + "\r\n" + model + "\r\n" + "\r\n";
				sock.getOutputStream().write(info.getBytes());
				app.getSocket().getOutputStream().flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A path deeper than six slash-split parts is hidden: '/mnt/sdcard/a/b/c' splits into six
	 * parts (the first is empty) and passes, but one more level fails. The exclusion check
	 * lower-cases the path first.
	 */
	static boolean isVisibleFile(File file) {
		return !file.getName().startsWith(".") && !file.getName().equalsIgnoreCase("cache")
				&& !file.getName().startsWith("com.") && !file.isHidden()
				&& !excludedPaths.contains(file.getPath().toLowerCase())
				&& file.getAbsolutePath().split("/").length <= 6;
	}

	static boolean isBrowsable(File file) {
		return !file.getName().startsWith(".") && !file.isHidden()
				&& !MimeTypes.getMimeType(file.getAbsolutePath()).startsWith("*/*");
	}

	/**
	 * Feature buttons route to onClick, while category tabs get listener objects holding this
	 * activity. The directory tab starts with the pressed background. Below Froyo the EMyLive
	 * button and its view are disabled, which matches the version choice in onClick.
	 */
	private void bindLayouts() {
		emyliveLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_emylive);
		emyliveLayout.setOnClickListener(this);
		escreenLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_escreen);
		escreenLayout.setOnClickListener(this);
		airMouseLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_air_mouse);
		airMouseLayout.setOnClickListener(this);
		keyMouseLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_key_mouse);
		keyMouseLayout.setOnClickListener(this);
		mirrorTvLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_mirror_tv);
		mirrorTvLayout.setOnClickListener(this);

		directoryLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_directory);
		directoryLayout.setBackgroundResource(com.belnenex.emedia.R.drawable.toolbar_inner_press);
		directoryLayout.setOnClickListener(new DirectoryClickListener(this));

		imageLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_image);
		imageLayout.setOnClickListener(new ImageClickListener(this));

		audioLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_audio);
		audioLayout.setOnClickListener(new AudioClickListener(this));

		videoLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_video);
		videoLayout.setOnClickListener(new VideoClickListener(this));

		documentLayout = (LinearLayout) findViewById(com.belnenex.emedia.R.id.layout_document);
		documentLayout.setOnClickListener(new DocumentClickListener(this));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			emyliveLayout.setEnabled(false);
			emyliveLayout.setClickable(false);
			findViewById(com.belnenex.emedia.R.id.emylive).setEnabled(false);
		}
	}

	/**
	 * Non-cancelable warning that the escreen button shows when RootUtils finds no root; the two
	 * listener objects handle the answer.
	 */
	private void showNoRootDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(com.belnenex.emedia.R.drawable.dialog_warning).setTitle(com.belnenex.emedia.R.string.tips)
				.setMessage(com.belnenex.emedia.R.string.no_root_tip).setCancelable(false)
				.setPositiveButton(com.belnenex.emedia.R.string.yes, new NoRootConfirmListener(this))
				.setNegativeButton(com.belnenex.emedia.R.string.cancel, new NoRootCancelListener(this));
		builder.create().show();
	}

	/**
	 * Only the list gets the adapter and scroll listener here; both views share the item and
	 * long-click handlers, which branch on the parent's id.
	 */
	private void initFileViews() {
		fileList = (ListView) findViewById(com.belnenex.emedia.R.id.file_list);
		gridView = (GridView) findViewById(com.belnenex.emedia.R.id.gridview);

		adapter = new FileListAdapter(this);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(this);
		fileList.setOnScrollListener(this);
		fileList.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	/**
	 * Counts entries under /sys/devices/system/cpu that CpuDirFilter accepts; any exception,
	 * including from a null listing, yields 1.
	 */
	private int countCpus() {
		int cpuNumber = 0;
		try {
			cpuNumber = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter(this)).length;
		} catch (Exception e) {
			e.printStackTrace();
			cpuNumber = 1;
		}
		return cpuNumber;
	}

	/**
	 * Adds the same strings on each onCreate because the set is static; the HashSet ignores the
	 * repeats.
	 */
	private void initExcludedPaths() {
		String extDir = Environment.getExternalStorageDirectory().getPath();
		excludedPaths.add(extDir + "/lost.dir");
		excludedPaths.add(extDir + "/android");
		excludedPaths.add(extDir + "/brut.googlemaps");
		excludedPaths.add(extDir + "/navione");
		excludedPaths.add(extDir + "/picstore");
		excludedPaths.add(extDir + "/tencent");
		excludedPaths.add(extDir + "/qzone");
	}

	/**
	 * fileToSave must be set first, as onItemLongClick does; the message is the save_file string,
	 * the file name and a question mark.
	 */
	private void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.belnenex.emedia.R.string.tips)
				.setMessage(
						String.format(getString(com.belnenex.emedia.R.string.save_file) + " %s?", fileToSave.getName()))
				.setCancelable(false)
				.setPositiveButton(com.belnenex.emedia.R.string.yes, new SaveConfirmListener(this))
				.setNegativeButton(com.belnenex.emedia.R.string.cancel, new SaveCancelListener(this));
		builder.create().show();
	}

	/**
	 * This class posts messages 0, 2 and 6 here, some from background work in connectDevice; the
	 * handler delivers them on the thread that created it.
	 */
	final Handler handler = new MessageHandler(this);
	private LinearLayout emyliveLayout;
	private LinearLayout escreenLayout;
	private LinearLayout airMouseLayout;
	private LinearLayout keyMouseLayout;
	private LinearLayout mirrorTvLayout;
	LinearLayout directoryLayout;
	LinearLayout imageLayout;
	LinearLayout audioLayout;
	LinearLayout videoLayout;
	LinearLayout documentLayout;
	/**
	 * When set, connectDevice polls it for the auth value; otherwise the app supplies the value.
	 */
	RemoteSession remote;

	/**
	 * Bound to the web server service in onCreate and unbound in finish or onDestroy.
	 */
	private final ServiceConnection serviceConnection = new ConnectionCallback(this);
	/**
	 * Entry chosen by a long press, read by the save dialog and its listeners.
	 */
	File fileToSave;
	ReleaseHelper helper = new ReleaseHelper();
	/**
	 * Application object holding the socket, device info and current file; assigned in onCreate
	 * before anything reads it.
	 */
	ContextApp app;
	/**
	 * Absolute path of the folder last loaded; screens opened from here receive it as the app's
	 * current file.
	 */
	String currentPath;

	/**
	 * Request code 11; onActivityResult opens the device finder when this returns result 1.
	 */
	void openAutoConnect() {
		startActivityForResult(new Intent(this, AutoConnectWifiActivity.class), 11);
	}

	/**
	 * Request code 10, with the same extra and action as the rescancontrol menu item.
	 */
	void openFindDevice() {
		Intent intent = new Intent(this, FindDeviceActivity.class);
		intent.putExtra("isResancontrol", true);
		intent.setAction("com.belnenex.IP_VIEW");
		startActivityForResult(intent, 10);
		overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);
		app.setCurrentFile(new File(currentPath));
	}

	/**
	 * Tears down in order: marker files, state, dialog, helper and pool, then the goodbye, a 100
	 * ms pause, closing the streams and socket, clearing the app's connection and current file,
	 * the wake lock, the service binding and service, and finally the process itself.
	 */
	@Override
	public void finish() {
		for (int i = 0; i < tempFiles.size(); i++) {
			((File) tempFiles.get(i)).delete();
		}

		MainActivity.state = 10;
		if (loadingDialog != null)
			loadingDialog.dismiss();
		helper.release();
		executor.shutdown();

		sayGoodbye();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				socket.getInputStream().close();
				socket.getOutputStream().close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		app.setConnection(null, null, 0);
		app.setCurrentFile(null);
		// release throws when the lock is not held, so that error is ignored.
		try {
			wakeLock.release();
		} catch (Exception ignore) {
		}
		Intent intent = new Intent("com.belnenex.emedia.intent.WEBSERVER");
		// unbindService throws when the service is not bound, so that error is ignored.
		try {
			unbindService(serviceConnection);
		} catch (Exception ignore) {
		}

		stopService(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		super.finish();
	}

	/**
	 * Request 11 is the auto-connect screen and 10 is the device finder. Result 1 from
	 * auto-connect opens the finder. RESULT_OK from either one runs OpenIntentTask with the returned
	 * data. RESULT_CANCELED from the finder with no socket ends the app.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1 && requestCode == 11) {
			openFindDevice();
		} else {
			if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 11)) {
				new OpenIntentTask(this).execute(new Intent[] { data });
			} else if (resultCode == RESULT_CANCELED) {
				if (requestCode == 10) {
					if (app.getSocket() == null) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Each branch opens a screen with the zoom transition and records currentPath as the app's
	 * current file. EMyLive picks EMyLiveActivity9 above Froyo. The escreen branch needs root: it
	 * starts ScreenCapService and goes to the home screen, otherwise it shows the no-root dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.belnenex.emedia.R.id.layout_emylive:
			Intent emylive;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				emylive = new Intent(this, EMyLiveActivity9.class);
			} else {
				emylive = new Intent(this, EMyLiveActivity.class);
			}
			startActivity(emylive);
			overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);

			app.setCurrentFile(new File(currentPath));
			break;

		case com.belnenex.emedia.R.id.layout_escreen:
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			// Screens of at least 921600 pixels set the service's capture parameter; smaller ones
			// keep its current value.
			if (screenHeight * screenWidth >= 921600) {
				ScreenCapService.captureParam = 520516;
			}
			if (RootUtils.hasRoot()) {
				try {
					Intent screenIntent = new Intent(this, ScreenCapService.class);
					startService(screenIntent);
					Intent startMain = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
					startActivity(startMain);
					app.setCurrentFile(new File(currentPath));
				} catch (Exception e) {
				}
			} else {
				showNoRootDialog();
			}
			break;
		case com.belnenex.emedia.R.id.layout_air_mouse:
			Intent airMouse = new Intent(this, AirMouseActivity.class);
			startActivity(airMouse);
			overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);
			app.setCurrentFile(new File(currentPath));
			break;
		case com.belnenex.emedia.R.id.layout_key_mouse:
			Intent remoteMain = new Intent(this, RemoteMainActivity.class);
			startActivity(remoteMain);
			overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);
			app.setCurrentFile(new File(currentPath));
			break;
		case com.belnenex.emedia.R.id.layout_mirror_tv:
			// Mirroring reuses the remote screen, told by the startMirror extra to begin
			// mirroring.
			Intent tvIntent = new Intent(this, RemoteMainActivity.class);
			tvIntent.putExtra("startMirror", true);
			startActivity(tvIntent);
			overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);
			app.setCurrentFile(new File(currentPath));
			break;
		default:
			break;
		}
	}

	/**
	 * The loading dialog appears before the content view is set, and onPause cancels it. Both
	 * background tasks are queued last, after the views, listeners, excluded paths and services
	 * are in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// The dim wake lock is held from creation until finish() or onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wifi httpServer");
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		MainActivity.state = 0;
		app = (ContextApp) getApplication();
		loadingDialog = new ProgressDialog(MainActivity.this);
		loadingDialog.setMessage(this.getString(com.belnenex.emedia.R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		setContentView(com.belnenex.emedia.R.layout.main);

		// /mnt is preferred as the browse root; devices without it fall back to external storage.
		rootDir = new File("/mnt");
		if (!rootDir.exists()) {
			rootDir = Environment.getExternalStorageDirectory();
		}
		roots.add(rootDir);
		initExcludedPaths();
		// The pool gains 2 threads per extra CPU: 1 CPU gives 3 threads and 4 CPUs give 9. A count
		// of 0 gives 1 thread. The executor is static and is replaced on each onCreate, after the
		// one before it is shut down.
		if (executor != null)
			executor.shutdown();
		executor = Executors.newFixedThreadPool(3 + 2 * (countCpus() - 1));
		rootPath = rootDir.getPath();
		currentPath = rootPath;
		initFileViews();
		bindLayouts();
		// Asks the cache service to process the external storage folder; onItemClick sends the
		// same intent for each folder opened.
		Intent cacheIntent = new Intent("om.belnenex.emedia.intent.CACHE_480X320");
		cacheIntent.putExtra("dir", Environment.getExternalStorageDirectory().getAbsolutePath());
		startService(cacheIntent);

		Intent webIntent = new Intent("com.belnenex.emedia.intent.WEBSERVER");
		startService(webIntent);
		// The web service is both started and bound, so unbinding alone does not stop it; finish
		// also calls stopService.
		bindService(webIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		executor.execute(new ScanTask(this));
		executor.execute(new LoadTask(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.belnenex.emedia.R.menu.edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Position indexes entries. The '#' marker goes up, a folder loads and is sent to the cache
	 * service, and a file becomes the app's current file and opens in a viewer chosen by its MIME
	 * type.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (parent.getId()) {
		case com.belnenex.emedia.R.id.gridview:
			// A grid tap switches to three columns; back while the grid is visible restores two.
			state = 2;

			gridMode = true;
			gridView.setNumColumns(3);
			break;
		case com.belnenex.emedia.R.id.file_list:
			break;
		}
		File file = (File) entries.get(position);
		String filename = file.getName();
		// parentDir is always set when the marker was listed, since loadDirectory adds '#' only
		// below the root.
		if (filename.equals("#")) {
			listed = false;
			loadDirectory(parentDir);
		} else if (file.isDirectory()) {
			listed = false;
			loadDirectory(file);
			Intent cacheIntent = new Intent("om.belnenex.emedia.intent.CACHE_480X320");
			cacheIntent.putExtra("dir", file.getAbsolutePath());
			this.startService(cacheIntent);
			this.handler.sendEmptyMessage(2);
		} else {
			app.setCurrentFile(file);
			String type = MimeTypes.getMimeType(file.getAbsolutePath());
			// Images are not announced with Openfile here; every other type is sent before its
			// screen opens.
			if (!type.contains("image"))
				sendOpenFile(app, file);
			Intent intent;
			if (type.contains("video") || type.contains("audio")) {
				// In view mode 3 the player takes the whole listing as its playlist; other modes
				// keep the previous playlist.
				if (viewMode == 3)
					playlist = entries;
				intent = new Intent(this, RemotePlayer.class);
			}

			else if (type.contains("image")) {
				if (viewMode == 2)
					playlist = entries;
				intent = new Intent(this, ImageControl.class);
			} else {
				// Files that are neither media nor image open the remote control screen.
				intent = new Intent(this, RemoteMainActivity.class);
			}

			startActivity(intent);

			overridePendingTransition(com.belnenex.emedia.R.anim.left_to_rigth, com.belnenex.emedia.R.anim.rigth_to_left);

		}

	}

	/**
	 * Bit 2 of the sn value enables saving; "sn=0x4", for example, shows the dialog for the
	 * pressed entry and consumes the press, so no click follows; otherwise returns false.
	 */
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		String info = app.getDeviceInfo();
		if (!TextUtils.isEmpty(info)) {
			Pattern pattern = Pattern.compile("sn=0x([0-9a-fA-F]+)");
			Matcher matcher = pattern.matcher(info);
			if (matcher.find()) {
				int sn = new BigInteger(matcher.group(1), 16).intValue();

				if ((sn >> 2 & 1) == 1) {
					fileToSave = (File) entries.get(position);
					showSaveDialog();
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Back inside a folder goes up one level and is consumed; back at the root runs the exit
	 * check; other keys get the default handling.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
		final boolean used;
		if (keyCode == KeyEvent.KEYCODE_BACK && parentDir != null) {
			adapter.notifyDataSetInvalidated();
			entries.clear();
			if (gridView.getVisibility() == View.VISIBLE) {
				state = 1;
				gridView.setNumColumns(2);
				gridMode = false;
			}
			// In album mode back returns to the album overview: view mode 2, no parent, and
			// message 6 instead of a folder load.
			if (albumMode) {
				adapter.notifyDataSetInvalidated();
				entries.clear();
				viewMode = 2;
				parentDir = null;
				this.handler.sendEmptyMessage(6);
			} else {
				listed = false;
				loadDirectory(parentDir);
			}
			this.handler.sendEmptyMessage(2);
			used = true;
			pendingBack = false;
		} else if (parentDir == null && keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2 seconds exits the app
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this, com.belnenex.emedia.R.string.outapp, Toast.LENGTH_LONG).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			used = true;
		} else {
			used = super.onKeyDown(keyCode, msg);
		}
		return used;
	}

	/**
	 * rescancontrol repeats the steps of openFindDevice and ewifi opens auto-connect; both still
	 * fall through to the default handling for the return value.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case com.belnenex.emedia.R.id.rescancontrol: {

			Intent intent = new Intent(this, FindDeviceActivity.class);
			intent.putExtra("isResancontrol", true);
			intent.setAction("com.belnenex.IP_VIEW");
			startActivityForResult(intent, 10);
			overridePendingTransition(com.belnenex.emedia.R.anim.zoom_enter, com.belnenex.emedia.R.anim.zoom_exit);
			app.setCurrentFile(new File(currentPath));
			break;
		}
		case com.belnenex.emedia.R.id.ewifi:
			openAutoConnect();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// cancel runs any cancel listener set on the dialog before closing it.
		if (loadingDialog != null)
			loadingDialog.cancel();
		super.onPause();
	}

	/**
	 * Destroyed without finish(), as on rotation, the screen releases its wake lock and its
	 * binding to the web service, which finish() releases otherwise.
	 */
	@Override
	protected void onDestroy() {
		if (!isFinishing()) {
			wakeLock.release();
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Bit 1 of the sn value shows the other_stuff group: 'sn=0x2' shows it and 'sn=0x1' hides it.
	 * With no device info or no sn match the group keeps its previous visibility.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String info = app.getDeviceInfo();
		if (!TextUtils.isEmpty(info)) {
			Pattern pattern = Pattern.compile("sn=0x([0-9a-fA-F]+)");
			Matcher matcher = pattern.matcher(info);
			if (matcher.find()) {
				int sn = new BigInteger(matcher.group(1), 16).intValue();

				if ((sn >> 1 & 1) == 1)
					menu.setGroupVisible(com.belnenex.emedia.R.id.other_stuff, true);
				else
					menu.setGroupVisible(com.belnenex.emedia.R.id.other_stuff, false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		// RefreshRunnable starts on a new thread on every resume, while button visibility is
		// updated right away from the device info already stored.
		new Thread(new RefreshRunnable(this)).start();

		updateMirrorVisibility();
		super.onResume();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Stores the first visible row in a static only when scrolling stops, not on every scroll
	 * step.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			lastFirstVisible = fileList.getFirstVisiblePosition();
		}

	}

	/**
	 * Cleared when back moves up a folder.
	 */
	boolean pendingBack;

}
