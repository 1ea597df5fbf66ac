/*
 * Click handler that sends the menu key code through the activity's controller, read at click time
 * so a reconnected controller is used.
 */
package com.belnenex.emedia.tvremote;

import android.view.KeyEvent;
import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    MenuClickListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.controller.sendKey(KeyEvent.KEYCODE_MENU);
    }
}
