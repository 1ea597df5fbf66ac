package com.belnenex.emedia.tvremote;

import android.view.ViewTreeObserver;

import com.belnenex.emedia.R;
import com.belnenex.emedia.tvremote.widget.KeyCodeButton;

/**
 * Lays out the nine keys as fixed fractions of the measured size of the key background.
 */
class KeyLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final RemoteMainActivity activity;

    KeyLayoutListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // rows holds the height and columns the width, both in pixels.
        int rows = this.activity.keyBackground.getMeasuredHeight();
        int columns = this.activity.keyBackground.getMeasuredWidth();

        KeyCodeButton backBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_back);
        KeyCodeButton channelUpBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_up);
        KeyCodeButton homeBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_home);

        KeyCodeButton leftBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_left);
        KeyCodeButton okBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_ok);
        KeyCodeButton rightBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_right);

        KeyCodeButton volume_add = (KeyCodeButton) this.activity.findViewById(R.id.vol_p);
        KeyCodeButton channelDownBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_down);
        KeyCodeButton volume_dec = (KeyCodeButton) this.activity.findViewById(R.id.vol_m);

        // place the keys relative to the measured size of the key background
        backBtn.layout((int) (columns * 0.047916666F), (int) (rows * 0.03583062F),
                (int) (columns * 0.36458334F), (int) (rows * 0.33224756F));
        // Example with a width of 1000 px: back spans x 47 to 364 and OK spans 400 to 595, because
        // the casts truncate.
        channelUpBtn.layout((int) (columns * 0.39166668F), (int) (rows * 0.1465798F),
                (int) (columns * 0.60833335F), (int) (rows * 0.34527686F));
        homeBtn.layout((int) (columns * 0.64166665F), (int) (rows * 0.03583062F),
                (int) (columns * 0.95416665F), (int) (rows * 0.33224756F));
        leftBtn.layout((int) (columns * 0.15625F), (int) (rows * 0.37459284F),
                (int) (columns * 0.38125F), (int) (rows * 0.62540716F));
        okBtn.layout((int) (columns * 0.4F), (int) (rows * 0.36482084F),
                (int) (columns * 0.59583336F), (int) (rows * 0.6644951F));
        rightBtn.layout((int) (columns * 0.6145833F), (int) (rows * 0.37459284F),
                (int) (columns * 0.85833335F), (int) (rows * 0.62540716F));
        volume_add.layout((int) (columns * 0.047916666F),
                (int) (rows * 0.6612378F), (int) (columns * 0.36458334F),
                (int) (rows * 0.96091205F));
        channelDownBtn.layout((int) (columns * 0.39166668F),
                (int) (rows * 0.6840391F), (int) (columns * 0.60833335F),
                (int) (rows * 0.86644953F));
        volume_dec.layout((int) (columns * 0.64166665F), (int) (rows * 0.6612378F),
                (int) (columns * 0.95416665F), (int) (rows * 0.96091205F));

        // Returning true lets the current draw go ahead.
        return true;
    }
}
