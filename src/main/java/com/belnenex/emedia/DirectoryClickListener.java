/*
 * Holds the tab-switch logic that the media tabs share. select sets the tab highlight and chooses
 * list or grid view. showScanned then refills activity.entries from the scan results in pending
 * and posts message 2 so the adapter redraws. onClick instead resets the mode flags and reloads
 * the browse root.
 */
package com.belnenex.emedia;

import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Collections;

/**
 * The directory tab lists the browse root again. Its helpers serve the other tabs too.
 */
class DirectoryClickListener implements View.OnClickListener {
	final MainActivity activity;

	DirectoryClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		select(activity, activity.directoryLayout, false);
		activity.viewMode = 1;
		activity.albumMode = false;
		activity.imageOnly = false;
		activity.loadDirectory(activity.rootDir);
		activity.handler.sendEmptyMessage(2);
	}

	/**
	 * Marks tab as pressed, clears the other tabs, and shows either the grid or the list.
	 */
	static void select(MainActivity activity, LinearLayout tab, boolean grid) {
		LinearLayout[] tabs = { activity.directoryLayout, activity.imageLayout, activity.audioLayout,
				activity.videoLayout, activity.documentLayout };
		for (LinearLayout each : tabs) {
			// Resource 0 removes the background, so only the chosen tab stays highlighted.
			each.setBackgroundResource(each == tab ? R.drawable.toolbar_inner_press : 0);
		}
		activity.fileList.setVisibility(grid ? View.GONE : View.VISIBLE);
		activity.gridView.setVisibility(grid ? View.VISIBLE : View.GONE);
		if (grid)
			activity.gridView.setAdapter(activity.adapter);
	}

	/**
	 * Lists the scanned files whose MIME type starts with one of the families (viewMode 3).
	 */
	static void showScanned(MainActivity activity, LinearLayout tab, String... families) {
		select(activity, tab, false);
		activity.viewMode = 3;
		activity.albumMode = false;
		activity.imageOnly = false;
		activity.parentDir = null;
		// The adapter is told its data is invalid before entries is cleared and refilled.
		activity.adapter.notifyDataSetInvalidated();
		activity.entries.clear();
		for (Object each : activity.pending) {
			String type = MimeTypes.getMimeType(((File) each).getName());
			for (String family : families) {
				if (type.startsWith(family)) {
					activity.entries.add(each);
					// The break stops a file that matches more than one family from being added
					// twice.
					break;
				}
			}
		}
		// Sorts folders first, then by name.
		Collections.sort(activity.entries, new FileSortComparator(activity));
		activity.handler.sendEmptyMessage(2);
	}
}
