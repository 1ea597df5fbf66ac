/*
 * Each non-empty change restarts a 1500 ms timer that clears the field. quiet marks the changes
 * made by that clear or during a key press, so listeners can tell them apart.
 */
package com.belnenex.emedia.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A text field that shows what was just typed and clears itself a moment later.
 */
public class FadingTextView extends EditText {
    /** Set while the view clears itself or takes a key down. */
    public boolean quiet;
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            // quiet brackets setText, so the watcher sees the empty change that follows as a clear
            // and not a deletion.
            quiet = true;
            setText("");
            quiet = false;
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The interceptor sees each key event before the text does.
     */
    public void setInterceptor(OnKeyListener interceptor) {
        setOnKeyListener(interceptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        quiet = true;
        boolean used = super.onKeyDown(keyCode, event);
        quiet = false;
        return used;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // clear is still null while the super constructor sets the first text.
        if (clear != null && text.length() > 0) {
            // Removing first restarts the timer, so the field clears 1500 ms after the last change
            // rather than the first.
            removeCallbacks(clear);
            postDelayed(clear, 1500);
        }
    }
}
