/*
 * The document tab lists the scanned files whose MIME type starts with "text/" or "application/".
 */
package com.belnenex.emedia;

import android.view.View;

class DocumentClickListener implements View.OnClickListener {
	final MainActivity activity;

	DocumentClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		DirectoryClickListener.showScanned(activity, activity.documentLayout, "text/", "application/");
	}
}
