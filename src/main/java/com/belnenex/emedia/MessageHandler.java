/*
 * Runs, on the handler's thread, the steps that MainActivity's background work asks for by message
 * number. showAlbums builds the image grid's entries from pending.
 */
package com.belnenex.emedia;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * UI-thread messages of MainActivity: 0 connecting failed, so the finder opens; 2 the list changed;
 * 6 the image albums are shown; 11 no Wi-Fi network, so the Wi-Fi screen opens.
 */
class MessageHandler extends Handler {
	final MainActivity activity;

	MessageHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.openFindDevice();
			break;
		case 2:
			activity.adapter.notifyDataSetChanged();
			// The null check lets a refresh run when no loading dialog exists.
			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss();
			activity.updateMirrorVisibility();
			break;
		case 6:
			showAlbums();
			break;
		case 11:
			activity.openAutoConnect();
			break;
		}
	}

	/**
	 * The folders that hold scanned images, sorted, the camera folders first, in two columns.
	 */
	private void showAlbums() {
		ArrayList<File> albums = new ArrayList<File>();
		for (Object each : activity.pending) {
			File folder = ((File) each).getParentFile();
			// A folder is added only once, however many images it holds.
			if (MimeTypes.getMimeType(((File) each).getName()).startsWith("image/") && !albums.contains(folder))
				albums.add(folder);
		}
		Collections.sort(albums, new FileSortComparator(activity));
		// Walking cameraDirs backwards and inserting each at the front leaves them in array order.
		// With [A, B], B moves to the front, then A, giving A, B, then the rest.
		for (int i = MainActivity.cameraDirs.length - 1; i >= 0; i--) {
			File camera = new File(MainActivity.cameraDirs[i]);
			// remove matches by path, so only a folder with exactly that path moves. Camera
			// folders that are absent are not added.
			if (albums.remove(camera))
				albums.add(0, camera);
		}
		activity.entries.clear();
		activity.entries.addAll(albums);
		activity.gridView.setNumColumns(2);
	}
}
