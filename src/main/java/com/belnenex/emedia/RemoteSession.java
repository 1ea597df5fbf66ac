/*
 * Wraps the running WebServer so a bound client can read its port. readAuthValue gives 0 while the
 * server is stopped.
 */
package com.belnenex.emedia;

import android.os.Binder;

import com.belnenex.emedia.server.WebServer;

/**
 * The web service's binder. The port of its running web server is the value sent in the auth line.
 */
public class RemoteSession extends Binder {
	private final WebServer server;

	public RemoteSession(WebServer server) {
		this.server = server;
	}

	int readAuthValue() {
		return server.isRunning() ? server.getPort() : 0;
	}
}
