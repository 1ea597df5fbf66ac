/*
 * Only dismisses the dialog, so no save request is sent.
 */
package com.belnenex.emedia;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	SaveCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
