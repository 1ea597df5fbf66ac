/*
 * Forwards key-ups only. Key-downs return false and reach the text field as usual, and an up that
 * onKeyUp declines is also left to the view.
 */
package com.belnenex.emedia.tvremote;

import android.view.KeyEvent;
import android.view.View;

/**
 * Hands the key-ups that the feedback text takes to KeyboardActivity.onKeyUp.
 */
class KeyInterceptor implements View.OnKeyListener {
    final KeyboardActivity activity;

    KeyInterceptor(KeyboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_UP && activity.onKeyUp(keyCode, event);
    }
}
