/*
 * Keeps the pointer mode and the sensitivity for each axis, and turns each call into one command
 * written straight to the socket ContextApp holds at that moment.
 */
package com.belnenex.emedia.tvremote;

import com.belnenex.emedia.ContextApp;

import java.io.IOException;
import java.net.Socket;

/**
 * Sends keys, pointer moves, clicks and text to the TV over the app's control socket, in the
 * framing MainActivity uses: command line, argument line, blank line.
 */
public class RemoteController {
    private final ContextApp app;
    private int mode;
    /**
     * Both start at 1, so moves go out unscaled until they are set.
     */
    private float sensitivityX = 1;
    private float sensitivityY = 1;

    public RemoteController(ContextApp app) {
        this.app = app;
    }

    public void sendKey(int keyCode) {
        send("keyEvent", String.valueOf(keyCode));
    }

    public void sendKeyCode(int keyCode) {
        sendKey(keyCode);
    }

    /**
     * 1 presses the button, 0 releases it.
     */
    public void sendAction(int action) {
        send("mouseAction", String.valueOf(action));
    }

    /**
     * 0 touch mode, 1 slide mode; the TV gets the mode with each move.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSensitivity(float x, float y) {
        sensitivityX = x;
        sensitivityY = y;
    }

    public void setScale(float x, float y) {
        setSensitivity(x, y);
    }

    public void move(float dx, float dy) {
        // Deltas are scaled, then rounded. In mode 1, dx 3.4 and dy -1 with both sensitivities at
        // 2 send mouseMove with the argument 1 7 -2.
        send("mouseMove", mode + " " + Math.round(dx * sensitivityX) + " " + Math.round(dy * sensitivityY));
    }

    public void sendText(String text) {
        send("inputText", text);
    }

    private void send(String command, String argument) {
        // The socket is fetched on each call, so commands follow a reconnect; with no socket the
        // command is dropped without notice.
        Socket socket = app.getSocket();
        if (socket != null) {
            try {
                socket.getOutputStream().write((command + "\r\n" + argument + "\r\n\r\n").getBytes());
                socket.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
