/*
 * Handles the portrait next button: it asks for portrait orientation, flips the view to its next
 * child, and restores pointer mode 0 with sensitivity 1.5 and slide mode off.
 */
package com.belnenex.emedia.tvremote;

import android.content.pm.ActivityInfo;
import android.view.View;

class PortraitSwitchListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    PortraitSwitchListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.activity.flipper.showNext();
        this.activity.controller.setSensitivity(1.5F, 1.5F);
        this.activity.controller.setMode(0);
        this.activity.slideMode = false;
    }
}
