/*
 * Keeps either a bitmap or a source view, whichever was set last, plus optional clip bounds, and
 * draws it on each invalidate.
 */
package com.belnenex.emedia.tvremote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a screen frame over its whole area, or another view's picture at a given place; with
 * bounds set, drawing stays within them.
 */
public class HighlightView extends View {
    private Bitmap bitmap;
    private View source;
    private Rect sourceFrame;
    private Rect bounds;

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        source = null;
        invalidate();
    }

    public void setBitmap(View view, Rect frame) {
        bitmap = null;
        source = view;
        sourceFrame = frame;
        invalidate();
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds != null) {
            canvas.clipRect(bounds);
        }
        // A recycled bitmap is skipped because drawing one fails. A bitmap is stretched to the
        // view's full size.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else if (source != null) {
            // The clip was applied before this shift, so bounds stay in this view's coordinates.
            // sourceFrame is always set together with source.
            canvas.translate(sourceFrame.left, sourceFrame.top);
            source.draw(canvas);
        }
    }
}
