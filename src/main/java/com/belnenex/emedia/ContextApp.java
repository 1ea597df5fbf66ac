/*
 * Application-wide state, kept as plain fields with getters and setters. One instance lives as
 * long as the process, and screens reach it by casting getApplication(). Every value stays null or
 * 0 until some screen sets it.
 */
package com.belnenex.emedia;

import android.app.Application;

import java.io.File;
import java.net.Socket;

/**
 * Holds what the screens share: the control socket to the TV, the TV's address and info, the web
 * server's port (the auth value) and the file being shown.
 */
public class ContextApp extends Application {
	/** The app's one SharedPreferences file: the saved device and the finder's search address. */
	public static final String PREFS = "emedia";

	/**
	 * Stays null until setConnection is called, which is why RefreshRunnable checks for null
	 * before sending.
	 */
	private Socket socket;
	private String deviceIp;
	private String deviceName;
	private int devicePort;
	private int speakerPort;
	private String deviceInfo;
	/**
	 * Stays 0 until setAuthValue is called. RemoteSession.readAuthValue also gives 0 while the web
	 * server is stopped.
	 */
	private int authValue;
	private File currentFile;

	public Socket getSocket() {
		return socket;
	}

	public void setConnection(Socket socket, String ip, String name, int port) {
		this.socket = socket;
		this.deviceIp = ip;
		this.deviceName = name;
		this.devicePort = port;
	}

	/**
	 * Keeps the device name already stored, so a reconnect by address and port alone does not lose
	 * it.
	 */
	public void setConnection(Socket socket, String ip, int port) {
		setConnection(socket, ip, deviceName, port);
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String info) {
		deviceInfo = info;
	}

	public int getAuthValue() {
		return authValue;
	}

	public void setAuthValue(int value) {
		authValue = value;
	}

	public void setSpeakerPort(int port) {
		speakerPort = port;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(File file) {
		currentFile = file;
	}
}
