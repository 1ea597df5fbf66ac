/*
 * Mirrors edits of the feedback field to the TV. It uses the text saved in beforeTextChanged to
 * find how much of a replaced range is unchanged.
 */
package com.belnenex.emedia.tvremote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

/**
 * Sends typed characters as text and deletions as DEL keys; a replaced range (a soft keyboard's
 * correction) gets a DEL for each replaced character past the part that stays, then the new ones.
 * A change that leaves the field empty sends nothing while the field clears itself, which is no
 * deletion, or takes a key, whose DEL KeyboardActivity.onKeyUp sends for an empty field.
 */
class TextChangeWatcher implements TextWatcher {
    final KeyboardActivity activity;
    private String replaced = "";

    TextChangeWatcher(KeyboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty result while quiet is skipped, so a key press that leaves text in the
        // field is still sent.
        if (s.length() == 0 && activity.feedbackText.quiet)
            return;
        int same = 0;
        // same counts the leading characters that the new text shares with the replaced ones. When
        // teh is replaced by the, same is 1, two DELs go out, then he.
        while (same < before && same < count && replaced.charAt(same) == s.charAt(start + same))
            same++;
        for (int i = same; i < before; i++) {
            activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        if (count > same)
            activity.remoteController.sendText(s.subSequence(start + same, start + count).toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This runs before onTextChanged for the same edit, so replaced holds exactly before
        // characters there.
        replaced = s.subSequence(start, start + count).toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
