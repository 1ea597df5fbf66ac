/*
 * Checks that FrameAssembler joins the packets of each numbered frame, hands only complete frames
 * to its listener, and drops a frame that has a gap.
 */
package com.belnenex.emedia.tvremote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FrameAssemblerTest {
    /**
     * Big-endian header of five ints (1, frame number, packet index, payload length, packet
     * count), then the payload, zero-padded to 1450 bytes.
     */
    static byte[] packet(int frame, int index, int count, String payload) {
        return ByteBuffer.allocate(1450).putInt(1).putInt(frame).putInt(index).putInt(payload.length())
                .putInt(count).put(payload.getBytes()).array();
    }

    @Test
    public void rebuildsFramesInOrderAndDropsAFrameThatLostAPacket() {
        final List<String> frames = new ArrayList<String>();
        FrameAssembler assembler = new FrameAssembler();
        assembler.setListener(new FrameListener() {
            public void onFrameReceived(int number, ByteArrayOutputStream frame, boolean addTime, String frameId) {
                frames.add(number + ":" + frame.toString());
            }
        });
        assembler.handlePacket(null, packet(7, 0, 2, "ab"));
        assembler.handlePacket(null, packet(7, 1, 2, "cd"));
        // Frame 8 lacks index 1 of its 3 packets, so it never reaches the listener.
        assembler.handlePacket(null, packet(8, 0, 3, "ef"));
        assembler.handlePacket(null, packet(8, 2, 3, "ij"));
        // This index-1 packet comes with no index 0 before it and is left out; the later
        // single-packet frame 9 is delivered as kl alone.
        assembler.handlePacket(null, packet(9, 1, 2, "xx"));
        assembler.handlePacket(null, packet(9, 0, 1, "kl"));
        assertEquals("[7:abcd, 9:kl]", frames.toString());
    }
}
