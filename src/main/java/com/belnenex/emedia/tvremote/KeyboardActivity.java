/*
 * Sends typed text and keys to a remote device through a RemoteController built on the application
 * context. Text changes and intercepted keys from the feedback text view go to helper listeners,
 * and the touch pad image drives a TouchPadController with the same controller. Key-up handling
 * sends Enter and then closes, closes on Back, and sends Delete only when there is no local text
 * left.
 */
package com.belnenex.emedia.tvremote;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.R;
import com.belnenex.emedia.tvremote.widget.FadingTextView;

/**
 按键
 */
public final class KeyboardActivity extends Activity {
    // ~ Instance fields
    // --------------------------------------------------------
    private TextViewHolder keyHelper = new TextViewHolder(this);

    RemoteController remoteController = null;

    private ContextApp app;
    private ImageView touchPad;
    FadingTextView feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.keyboard);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        app = (ContextApp) getApplication();
        remoteController = new RemoteController(app);
        // Touch pad movement is scaled by 2 on both axes.
        remoteController.setScale(2.0f, 2.0f);
        touchPad = (ImageView) findViewById(R.id.touchPad);

        feedbackText = (FadingTextView) findViewById(R.id.text_feedback_chars);
        feedbackText.requestFocus();
        feedbackText.setInterceptor(new KeyInterceptor(this));
        feedbackText.addTextChangedListener(new TextChangeWatcher(this));

        keyHelper.setTextView(feedbackText);

        // The controller is not stored in a field; this activity keeps no reference to it.
        new TouchPadController(touchPad, remoteController);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter is forwarded before the activity closes, so the remote receives it even though the
        // keyboard is dismissed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            remoteController.sendKeyCode(keyCode);

            finish();
        }

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // Delete is forwarded only when the feedback text is already empty.
        if (keyCode == KeyEvent.KEYCODE_DEL
                && feedbackText.getText().length() <= 0) {

            remoteController.sendKeyCode(keyCode);

        }

        // Every key-up is consumed, so none reaches the default Activity handling.
        return true;
    }

}
