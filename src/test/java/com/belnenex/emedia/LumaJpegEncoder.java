/*
 * A Robolectric shadow for YuvImage whose compressToJpeg builds an ARGB bitmap from the luma bytes
 * inside the requested rectangle and lets Bitmap write it as JPEG at the given quality.
 */
package com.belnenex.emedia;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * A device encodes YuvImage to JPEG natively; Robolectric cannot. This encodes the image's luma
 * plane as a grey JPEG of the same size.
 */
@Implements(YuvImage.class)
public class LumaJpegEncoder {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int[] pixels = new int[rectangle.width() * rectangle.height()];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at row top + i / width and column left + i % width, indexed by the
            // image's full width; e.g. left 2, top 1, width 4, image width 10, i 5 gives 2*10+3 =
            // 23. & 0xFF yields 0..255.
            int y = image.getYuvData()[(rectangle.top + i / rectangle.width()) * image.getWidth() + rectangle.left
                    + i % rectangle.width()] & 0xFF;
            // Opaque grey: the same luma in red, green and blue.
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        return Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
