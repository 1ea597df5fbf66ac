/*
 * Click handler that starts KeyboardActivity through openActivity, the same path the landscape
 * keyboard button uses.
 */
package com.belnenex.emedia.tvremote;

import android.view.View;

class KeyboardClickListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    KeyboardClickListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openActivity(KeyboardActivity.class);
    }
}
