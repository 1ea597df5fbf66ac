/*
 * Receiver thread body: while stopped is clear, it sends throttled capture requests and reads
 * datagrams from the activity's socket. Packets whose first int is 1 go to packetDispatcher;
 * others are dropped. The 100 ms socket timeout makes receive return often enough to see the stop
 * flag.
 */
package com.belnenex.emedia.tvremote;

import android.os.Process;

import java.net.DatagramPacket;

class UdpReceiver implements Runnable {
    final RemoteMainActivity activity;

    UdpReceiver(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
        if (this.activity.socket == null) {
            return;
        }
        DatagramPacket packet = null;
        // One 1450-byte buffer is reused, so each receive overwrites the previous packet's bytes.
        byte[] buf = new byte[1450];
        while (!activity.stopped) {
            packet = new DatagramPacket(buf, buf.length);
            // ask the device for a new screen capture every 170 ms
            if (System.currentTimeMillis() - activity.lastRefreshTime >= activity.refreshIntervalMs) {
                activity.requestScreenCap(activity.socket);
                activity.lastRefreshTime = System.currentTimeMillis();
            }
            try {
                activity.socket.receive(packet);
                if (FrameAssembler.readInt(buf, 0) == 1) {
                    activity.packetDispatcher.handlePacket(null, buf);
                }
            } catch (Exception e1) {
                // receive timed out; keep polling
            }
        }
    }
}
