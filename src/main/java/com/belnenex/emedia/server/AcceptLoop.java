/*
 * Runs on the server's shared executor and accepts client connections while the server is running.
 * It hands each socket, with the root directory, to a new ClientHandler on the same executor. Any
 * failure, including the socket closing in stop(), ends the loop.
 */
package com.belnenex.emedia.server;

/**
 * 接收客户端连接.
 */

class AcceptLoop implements Runnable {
    // ~ Instance fields
    // --------------------------------------------------------

    final WebServer server;

    // ~ Constructors
    // -----------------------------------------------------------

    AcceptLoop(WebServer aServer) {
        this.server = aServer;
    }

    public void run() {
        try{
            while (server.running) {
                WebServer.executor.execute(new ClientHandler(
                        server.serverSocket.accept(), server.rootDir));
            }
        } catch (Exception acceptException) {
            // 异常时在 finally 中关闭监听
        }finally{
            // Clearing the flag here keeps isRunning() accurate after the loop dies of an error
            // rather than through stop().
            server.running = false;
            try {
                server.serverSocket.close();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
    }
}
