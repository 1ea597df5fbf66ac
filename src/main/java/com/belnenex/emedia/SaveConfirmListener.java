/*
 * Sends the save request for activity.fileToSave, then opens CopyFileActivity with its name. The
 * isFile extra tells that screen whether to compare file names in the progress replies.
 */
package com.belnenex.emedia;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Asks the TV to save the pressed entry and opens the copy-progress screen.
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	SaveConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.sendSaveFile(activity.fileToSave);
		activity.startActivity(new Intent(activity, CopyFileActivity.class)
				.putExtra("name", activity.fileToSave.getName()).putExtra("isFile", activity.fileToSave.isFile()));
	}
}
