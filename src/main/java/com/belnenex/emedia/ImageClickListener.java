/*
 * Switches the main screen to the image-album grid.
 */
package com.belnenex.emedia;

import android.view.View;

/**
 * The image tab shows a grid of the folders that hold scanned images; a folder opens its images.
 */
class ImageClickListener implements View.OnClickListener {
	final MainActivity activity;

	ImageClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		DirectoryClickListener.select(activity, activity.imageLayout, true);
		activity.viewMode = 2;
		activity.albumMode = true;
		activity.imageOnly = true;
		activity.parentDir = null;
		activity.adapter.notifyDataSetInvalidated();
		// Message 6 fills entries with the albums before message 2 redraws, because a handler runs
		// its messages in the order they are sent.
		activity.handler.sendEmptyMessage(6);
		activity.handler.sendEmptyMessage(2);
	}
}
