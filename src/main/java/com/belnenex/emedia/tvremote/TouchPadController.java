/*
 * Listens on the pad, which the constructor sets up, and keeps the last point, the distance
 * dragged and the press time between events.
 */
package com.belnenex.emedia.tvremote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a pad into pointer input: a drag moves the pointer, a short tap clicks.
 */
public class TouchPadController implements View.OnTouchListener {
    private static final long TAP_MS = 250;
    private static final float TAP_SLOP = 10;
    private final RemoteController controller;
    private float lastX, lastY, travelled;
    private long downTime;

    public TouchPadController(View pad, RemoteController controller) {
        this.controller = controller;
        pad.setOnTouchListener(this);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downTime = event.getEventTime();
            travelled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            // Adds the x and y travel: moves of (3, -4) and then (2, 0) add up to 9, which is
            // still under TAP_SLOP.
            travelled += Math.abs(dx) + Math.abs(dy);
            controller.move(dx, dy);
            break;
        case MotionEvent.ACTION_UP:
            // A click needs less than 10 px of travel and less than 250 ms. Small moves made
            // during a tap have still been sent.
            if (travelled < TAP_SLOP && event.getEventTime() - downTime < TAP_MS) {
                controller.sendAction(1);
                controller.sendAction(0);
            }
            break;
        }
        // Updated after every action, DOWN included, so the first MOVE is measured from the touch
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
