/*
 * The frame is FrameAssembler's own buffer, which is reset when the next frame starts, so copy its
 * bytes before keeping them.
 */
package com.belnenex.emedia.tvremote;

import java.io.ByteArrayOutputStream;

/**
 * Gets each screen frame that FrameAssembler has rebuilt.
 */
interface FrameListener {
    void onFrameReceived(int frameNumber, ByteArrayOutputStream frame, boolean addTime, String frameId);
}
