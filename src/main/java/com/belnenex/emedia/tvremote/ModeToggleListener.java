/*
 * Toggles slide mode on the function button. Turning it on sets pointer mode 1 with sensitivity
 * (1, 2); turning it off restores mode 0 with 1.5. Each switch also swaps the button label and the
 * touch-pad arrow icon. Streaming is not started or stopped here; onPause and onResume act on
 * slideMode later.
 */
package com.belnenex.emedia.tvremote;

import android.view.View;
import android.widget.Button;

import com.belnenex.emedia.R;

class ModeToggleListener implements View.OnClickListener {
    final RemoteMainActivity activity;
    private final Button button;

    ModeToggleListener(RemoteMainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;

    }

    @Override
    public void onClick(View v) {
        if (!activity.slideMode) {
            activity.slideMode = true;
            activity.controller.setSensitivity(1, 2);
            activity.controller.setMode(1);
            button.setText(R.string.function_mode0);
            activity.touchPadArrow.setImageResource(R.drawable.slide_icon);
        } else {
            activity.slideMode = false;
            activity.controller.setMode(0);
            activity.controller.setSensitivity(1.5F, 1.5F);
            button.setText(R.string.function_mode1);
            activity.touchPadArrow.setImageResource(R.drawable.touchpad_icon);
        }
    }
}
