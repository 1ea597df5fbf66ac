/*
 * The audio tab's click handler lists the scanned files whose MIME type starts with "audio/".
 */
package com.belnenex.emedia;

import android.view.View;

class AudioClickListener implements View.OnClickListener {
	final MainActivity activity;

	AudioClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		DirectoryClickListener.showScanned(activity, activity.audioLayout, "audio/");
	}
}
