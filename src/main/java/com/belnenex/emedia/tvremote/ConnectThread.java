/*
 * Runs the app-list request on its own thread and reports the outcome through the activity's
 * handler.
 */
package com.belnenex.emedia.tvremote;

import java.io.IOException;
import java.net.Socket;

/**
 * Fetches the TV's app list: drops stale input, sends getAppsInfo, reads the reply, and tells the
 * UI (1 the list is ready, 0 no answer).
 */
class ConnectThread extends Thread {
    final AppsHelperActivity activity;
    private final Socket socket;

    ConnectThread(AppsHelperActivity activity, Socket socket) {
        this.activity = activity;
        this.socket = socket;
    }

    @Override
    public void run() {
        // Draining first keeps bytes left over from an earlier exchange from being read as this
        // reply.
        activity.drainSocket();
        boolean listed = false;
        try {
            socket.getOutputStream().write("getAppsInfo\r\n\r\n\r\n".getBytes());
            socket.getOutputStream().flush();
            listed = activity.readResponse(socket);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is sent on both paths, so the handler always closes its progress dialog. An
        // IOException leaves listed false, which sends 0.
        activity.handler.sendEmptyMessage(listed ? 1 : 0);
    }
}
