/*
 * Closes the dialog whose button was pressed and does nothing more, whichever button it was.
 */
package com.belnenex.emedia.tvremote;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final AppsHelperActivity activity;

    CancelListener(AppsHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
