/*
 * Receives completed frames from FrameAssembler and queues a copy in the activity's two-slot
 * frameQueue for the decoder thread; frames with addTime false are ignored.
 */
package com.belnenex.emedia.tvremote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class FrameQueueListener implements FrameListener {
    final RemoteMainActivity activity;

    FrameQueueListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFrameReceived(int frameNumber, ByteArrayOutputStream frameBuilder,
                                boolean addTime, String frameId) {
        if (addTime) {
            // keep at most two frames; drop the oldest
            if (this.activity.frameQueue.size() == 2) {
                ByteArrayOutputStream bs = (ByteArrayOutputStream) this.activity.frameQueue.poll();
                bs.reset();
            }
            // The copy gives the queue its own bytes, apart from frameBuilder.
            ByteArrayOutputStream bs = new ByteArrayOutputStream(frameBuilder.size());
            try {
                frameBuilder.writeTo(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.activity.frameQueue.offer(bs);
        }
    }
}
