/*
 * Splits each JPEG into numbered packets and sends them by UDP to one address. All sends on an
 * instance share the frame counter.
 */
package com.belnenex.emedia.tvremote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends JPEG frames to the TV's port 48689 as type-1 packets that FrameAssembler rebuilds, 1450
 * bytes a packet at the most.
 */
public class FrameSender {
    private static final int PAYLOAD = 1430;
    private final DatagramSocket socket = new DatagramSocket();
    private final InetAddress address;
    private int frameNumber;

    public FrameSender(String ip) throws IOException {
        address = InetAddress.getByName(ip);
    }

    public void send(byte[] jpeg) throws IOException {
        // Ceiling division: 3000 bytes give (3000 + 1429) / 1430 = 3 packets, of 1430, 1430 and
        // 140 bytes.
        int count = (jpeg.length + PAYLOAD - 1) / PAYLOAD;
        for (int i = 0; i < count; i++) {
            // Only the last packet can be shorter than PAYLOAD.
            int length = Math.min(PAYLOAD, jpeg.length - i * PAYLOAD);
            byte[] packet = new byte[20 + length];
            RemoteMainActivity.writeInt(packet, 0, 1);
            RemoteMainActivity.writeInt(packet, 4, frameNumber);
            RemoteMainActivity.writeInt(packet, 8, i);
            RemoteMainActivity.writeInt(packet, 12, length);
            RemoteMainActivity.writeInt(packet, 16, count);
            System.arraycopy(jpeg, i * PAYLOAD, packet, 20, length);
            socket.send(new DatagramPacket(packet, packet.length, address, 48689));
        }
        // The counter goes up even for an empty array, which sends no packets.
        frameNumber++;
    }

    public void close() {
        socket.close();
    }
}
