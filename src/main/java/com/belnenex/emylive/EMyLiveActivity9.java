/*
 * The same live camera, differing only in that it opens camera id 0 through the SDK 9 call.
 */
package com.belnenex.emylive;

import android.hardware.Camera;

/**
 * Live camera for SDK 9 and above.
 */
public class EMyLiveActivity9 extends EMyLiveActivity {
    /**
     * Opens the first camera by its id, the SDK 9 way.
     */
    @Override
    protected Camera openCamera() {
        return Camera.open(0);
    }
}
