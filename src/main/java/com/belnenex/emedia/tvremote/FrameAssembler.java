/*
 * Holds the one frame being built and the index it expects next, and hands the frame on when its
 * last packet lands.
 */
package com.belnenex.emedia.tvremote;

import java.io.ByteArrayOutputStream;

/**
 * Rebuilds screen frames from UDP packets. A packet holds big-endian ints, as
 * RemoteMainActivity.writeInt writes them: 0 type, 4 frame number, 8 packet index, 12 payload
 * length, 16 packet count, then the payload from 20. A frame's packets must come in order: a lost
 * one drops the rest of that frame, and the next frame starts afresh.
 */
class FrameAssembler {
    private FrameListener listener;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /**
     * Starts at -1, so a first packet with any other number resets the state.
     */
    private int frameNumber = -1;
    private int nextIndex;

    void setListener(FrameListener listener) {
        this.listener = listener;
    }

    void handlePacket(String frameId, byte[] packet) {
        int number = readInt(packet, 4);
        int index = readInt(packet, 8);
        int count = readInt(packet, 16);
        if (number != frameNumber || index == 0) {
            frameNumber = number;
            frame.reset();
            nextIndex = 0;
        }
        if (index != nextIndex) {
            // -1 never equals a packet index, so every later packet of this frame is dropped until
            // one comes with index 0 or a new number. With count 3 and packets 0 then 2, for
            // example, nothing is delivered.
            nextIndex = -1;
            return;
        }
        frame.write(packet, 20, readInt(packet, 12));
        nextIndex++;
        // With no listener the frame is still built, then thrown away at the next reset.
        if (nextIndex == count && listener != null) {
            listener.onFrameReceived(number, frame, true, frameId);
        }
    }

    static int readInt(byte[] buf, int offset) {
        // Masking each byte stops sign extension; the bytes 00 00 05 96 give 1430.
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xFF) << 16 | (buf[offset + 2] & 0xFF) << 8
                | (buf[offset + 3] & 0xFF);
    }
}
