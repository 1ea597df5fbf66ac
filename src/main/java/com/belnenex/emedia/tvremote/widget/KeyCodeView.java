/*
 * Exposes the key code that a view represents.
 */
package com.belnenex.emedia.tvremote.widget;

/**
 * A view that stands for one key of the TV.
 */
public interface KeyCodeView {
    int getKeyCode();
}
