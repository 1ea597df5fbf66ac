/*
 * Decoder thread body: at urgent display priority it takes frames from frameQueue, decodes each
 * into activity.frameBitmap and messages uiHandler to show it, until stopped is set.
 */
package com.belnenex.emedia.tvremote;

import android.graphics.BitmapFactory;
import android.os.Process;

import java.io.ByteArrayOutputStream;

class ScreenDecoder implements Runnable {
    final RemoteMainActivity activity;

    ScreenDecoder(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
        while (!this.activity.stopped) {
            try {
                ByteArrayOutputStream bo = (ByteArrayOutputStream) activity.frameQueue.take();
                byte[] imageBuffer = bo.toByteArray();
                // decodeByteArray returns null for data it cannot decode, and uiHandler then skips
                // its bitmap branch.
                activity.frameBitmap = BitmapFactory.decodeByteArray(imageBuffer, 0,
                        imageBuffer.length);
                activity.uiHandler.sendEmptyMessage(0);

            } catch (Exception e) {
                // interrupted or bad frame; the loop checks the stop flag again
            }

        }
    }
}
