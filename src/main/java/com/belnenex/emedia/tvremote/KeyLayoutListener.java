/*
 * Positions the nine remote keys inside the key background before each draw. Their bounds are
 * fixed fractions of the background's measured width and height, so the layout scales with its
 * size. The listener is never removed, so this repeats on every draw pass and overrides the
 * positions set by the normal layout pass. Returning true lets the draw go ahead.
 */
package com.belnenex.emedia.tvremote;

import android.view.ViewTreeObserver;

import com.belnenex.emedia.R;
import com.belnenex.emedia.tvremote.widget.KeyCodeButton;

class KeyLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final RemoteMainActivity activity;

    KeyLayoutListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // The measured size of the key background, in pixels.
        int height = this.activity.keyBackground.getMeasuredHeight();
        int width = this.activity.keyBackground.getMeasuredWidth();

        // For a 1000 x 1000 background the back key gets left 47, top 35, right 364 and bottom
        // 332, each product truncated by the int cast.
        KeyCodeButton backBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_back);
        KeyCodeButton channelUpBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_up);
        KeyCodeButton homeBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_home);

        KeyCodeButton leftBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_left);
        KeyCodeButton okBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_ok);
        KeyCodeButton rightBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_right);

        KeyCodeButton volumeUpBtn = (KeyCodeButton) this.activity.findViewById(R.id.vol_p);
        KeyCodeButton channelDownBtn = (KeyCodeButton) this.activity.findViewById(R.id.key_down);
        KeyCodeButton volumeDownBtn = (KeyCodeButton) this.activity.findViewById(R.id.vol_m);

        // place the keys relative to the measured size of the key background
        backBtn.layout((int) (width * 0.047916666F), (int) (height * 0.03583062F),
                (int) (width * 0.36458334F), (int) (height * 0.33224756F));
        channelUpBtn.layout((int) (width * 0.39166668F), (int) (height * 0.1465798F),
                (int) (width * 0.60833335F), (int) (height * 0.34527686F));
        homeBtn.layout((int) (width * 0.64166665F), (int) (height * 0.03583062F),
                (int) (width * 0.95416665F), (int) (height * 0.33224756F));
        // The middle row holds left, OK and right; channel up and channel down sit above and below
        // OK in the centre column.
        leftBtn.layout((int) (width * 0.15625F), (int) (height * 0.37459284F),
                (int) (width * 0.38125F), (int) (height * 0.62540716F));
        okBtn.layout((int) (width * 0.4F), (int) (height * 0.36482084F),
                (int) (width * 0.59583336F), (int) (height * 0.6644951F));
        rightBtn.layout((int) (width * 0.6145833F), (int) (height * 0.37459284F),
                (int) (width * 0.85833335F), (int) (height * 0.62540716F));
        // Volume up and volume down reuse the x bounds of back and home, forming the bottom row.
        volumeUpBtn.layout((int) (width * 0.047916666F),
                (int) (height * 0.6612378F), (int) (width * 0.36458334F),
                (int) (height * 0.96091205F));
        channelDownBtn.layout((int) (width * 0.39166668F),
                (int) (height * 0.6840391F), (int) (width * 0.60833335F),
                (int) (height * 0.86644953F));
        volumeDownBtn.layout((int) (width * 0.64166665F), (int) (height * 0.6612378F),
                (int) (width * 0.95416665F), (int) (height * 0.96091205F));

        return true;
    }
}
