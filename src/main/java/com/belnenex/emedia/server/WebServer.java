/*
 * Serves files under a root directory over HTTP on a port chosen at start. start() creates a fresh
 * thread pool, binds a ServerSocket and submits an AcceptLoop that shares the running flag and
 * socket with this object. stop() clears the flag and closes the socket, which ends the accept
 * loop.
 */
package com.belnenex.emedia.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 Web服务
 */
public class WebServer {
    volatile boolean running;
    File rootDir;

    ServerSocket serverSocket;
    /**
     * Static, so it is shared by every WebServer, and a start() on any instance shuts down tasks
     * submitted by the others.
     */
    static ExecutorService executor;

    /**
     * 停止监听
     */
    public void stop() {
        running = false;

        try {
            serverSocket.close();
        } catch (IOException e) {
            // do nothing.
        }
    }

    /**
     * 开始服务
     *
     * @param aDirectory 服务的根目录
     */
    public void start(File aDirectory) {
        this.rootDir = aDirectory;
        if (executor != null)
            executor.shutdownNow();
        executor = Executors.newCachedThreadPool();

        // Starts from a random port from 5000 to 8999 and counts upward until a bind succeeds; the
        // loop has no upper bound or retry limit.
        port = (int) (Math.random() * 4000) + 5000;
        boolean bound = false;
        do {
            try {
                serverSocket = new ServerSocket(port);
                bound = true;
            }
            catch (IOException e) {
                port++;
            }
        } while (!bound);
        running = true;
        AcceptLoop listeningLoop = new AcceptLoop(this);
        executor.execute(listeningLoop);
    }

    /**
     * 服务器端侦听端口
     * 默认为5454
     */
    private int port = 5454;

    public int getPort() {
        return port;
    }

    public boolean isRunning() {
        return running;
    }
}
