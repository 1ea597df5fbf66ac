/*
 * Only dismisses the dialog it is attached to, and does nothing else.
 */
package com.belnenex.emedia;

import android.content.DialogInterface;

class NoRootCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NoRootCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
