/*
 * Reports presses and releases of the button before the normal touch handling runs.
 */
package com.belnenex.emedia.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button for the key code given as its android:tag in the layout. It reports presses and
 * releases to the KeyCodeListener screen that it is shown in.
 */
public class KeyCodeButton extends Button implements KeyCodeView {
    public KeyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getKeyCode() {
        // Throws NumberFormatException when the tag is missing or is not a whole number.
        return Integer.parseInt(String.valueOf(getTag()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button's context must implement KeyCodeListener, or the cast throws on the first
        // touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((KeyCodeListener) getContext()).onKeyPressed(this);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ((KeyCodeListener) getContext()).onKeyReleased(this);
        }
        return super.onTouchEvent(event);
    }
}
