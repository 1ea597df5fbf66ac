/*
 * Opens the camera once the preview surface exists, streams every preview frame through a
 * FrameSender to the device address from ContextApp, and releases the camera when the surface goes
 * away. openCamera is the one step that subclasses replace.
 */
package com.belnenex.emylive;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.R;
import com.belnenex.emedia.tvremote.FrameSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Live camera: each preview frame goes to the TV as a JPEG frame while the preview shows.
 */
public class EMyLiveActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private FrameSender sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emylive);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        try {
            // Built once here and shared by every preview frame until onDestroy closes it.
            sender = new FrameSender(((ContextApp) getApplication()).getDeviceIp());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the back camera the SDK 8 way.
     */
    protected Camera openCamera() {
        return Camera.open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = openCamera();
        try {
            // A failed setPreviewDisplay is only logged; the callback and the preview are still
            // started.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared before stopping, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    /**
     * The preview comes in the default NV21 format.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on each frame, so it follows whatever the parameters
        // hold.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The whole frame is compressed at quality 60 into a fresh buffer, then sent in full on
        // the callback's thread.
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 60, jpeg);
        try {
            sender.send(jpeg.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        sender.close();
        super.onDestroy();
    }
}
