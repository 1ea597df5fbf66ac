/*
 * Each start launches a capture thread that loops while the control socket is open, running
 * screencap once per frame.
 */
package com.belnenex.escreen;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.tvremote.FrameSender;

import java.io.ByteArrayOutputStream;

/**
 * Shares the phone's screen: captures it as root with screencap and sends each capture to the TV
 * as a JPEG frame, until the control connection ends; then it stops itself.
 */
public class ScreenCapService extends Service implements Runnable {
    /** Set by MainActivity for screens of 921600 pixels or more. */
    public static int captureParam;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(this).start();
        // The service is not restarted if the system kills it; a later start runs the loop again.
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        ContextApp app = (ContextApp) getApplication();
        try {
            FrameSender sender = new FrameSender(app.getDeviceIp());
            while (app.getSocket() != null && !app.getSocket().isClosed()) {
                // Runs screencap through su, and its PNG output is read from the process's
                // standard output.
                Process capture = Runtime.getRuntime().exec(new String[] { "su", "-c", "screencap -p" });
                // Decoding before waitFor drains the pipe, so the process is not left blocked
                // while writing.
                Bitmap screen = BitmapFactory.decodeStream(capture.getInputStream());
                capture.waitFor();
                // A failed or refused capture yields no bitmap and ends the loop.
                if (screen == null) {
                    break;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                screen.compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
                // Recycled right after compressing, so only one screen bitmap is held at a time.
                screen.recycle();
                sender.send(jpeg.toByteArray());
            }
            sender.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }
}
