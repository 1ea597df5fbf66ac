/*
 * The video tab's click handler lists the scanned files whose MIME type starts with "video/".
 */
package com.belnenex.emedia;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
	final MainActivity activity;

	VideoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		DirectoryClickListener.showScanned(activity, activity.videoLayout, "video/");
	}
}
