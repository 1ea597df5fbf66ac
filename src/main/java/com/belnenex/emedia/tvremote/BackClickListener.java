/*
 * Handles the landscape next button. After a mirror launch it closes the activity. Otherwise it
 * returns to portrait, flips the view, restores pointer mode 0 with sensitivity 1.5, shows the
 * portrait layout instead of the landscape bar, and stops streaming.
 */
package com.belnenex.emedia.tvremote;

import android.content.pm.ActivityInfo;
import android.view.View;

class BackClickListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    BackClickListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.startedFromMirror) {
            activity.finish();
        } else {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.activity.flipper.showNext();
            this.activity.controller.setSensitivity(1.5F, 1.5F);
            this.activity.controller.setMode(0);
            this.activity.slideMode = false;
            this.activity.landBottomLayout.setVisibility(View.GONE);
            this.activity.portraitLayout.setVisibility(View.VISIBLE);
            this.activity.portraitNextButton.setVisibility(View.VISIBLE);
            // Joins both streaming threads, so the click returns only after the current receive
            // times out.
            activity.pauseStreaming();
        }
    }
}
