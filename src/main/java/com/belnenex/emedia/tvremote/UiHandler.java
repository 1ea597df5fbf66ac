/*
 * Receives ConnectThread's result and updates the apps screen on the handler's thread.
 */
package com.belnenex.emedia.tvremote;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnenex.emedia.R;

/**
 * 1: the app list is ready; anything else: the TV did not answer.
 */
class UiHandler extends Handler {
    final AppsHelperActivity activity;

    UiHandler(AppsHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog closes for both results, before the list refresh or the toast.
        activity.progressDialog.dismiss();
        if (msg.what == 1) {
            activity.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }
}
