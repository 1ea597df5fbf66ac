/*
 * Keeps a WebServer running over the whole filesystem while the service lives, and gives each bind
 * a new RemoteSession on that one server. The port is read and published only after start, and the
 * server stops before the service itself goes down.
 */
package com.belnenex.emedia.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.RemoteSession;

import java.io.File;

/**
 * 文件服务: serves the phone's files to the TV from "/", since Openfile sends absolute paths. The
 * server's port is the app's auth value.
 */
public class WebService extends Service {
    private final WebServer server = new WebServer();

    @Override
    public void onCreate() {
        super.onCreate();
        server.start(new File("/"));
        ((ContextApp) getApplication()).setAuthValue(server.getPort());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteSession(server);
    }

    @Override
    public void onDestroy() {
        server.stop();
        super.onDestroy();
    }
}
