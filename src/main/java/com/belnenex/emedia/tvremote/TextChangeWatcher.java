package com.belnenex.emedia.tvremote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

/**
 * Sends typed characters as text and deletions as DEL keys. A change that leaves the field empty
 * sends nothing: KeyboardActivity.onKeyUp sends the DEL of an empty field, and the field's own
 * clearing is no deletion.
 */
class TextChangeWatcher implements TextWatcher {
    final KeyboardActivity activity;

    TextChangeWatcher(KeyboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count > before) {
            activity.remoteController.sendText(s.subSequence(start + before, start + count).toString());
        } else if (s.length() > 0) {
            for (int i = count; i < before; i++) {
                activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
