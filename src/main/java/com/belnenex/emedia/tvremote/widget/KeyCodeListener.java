/*
 * Called once when a key view is touched down and once when it is released.
 */
package com.belnenex.emedia.tvremote.widget;

/**
 * Told when a KeyCodeView is pressed and released.
 */
public interface KeyCodeListener {
    void onKeyPressed(KeyCodeView keyView);

    void onKeyReleased(KeyCodeView keyView);
}
