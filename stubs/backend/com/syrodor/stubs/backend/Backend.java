/*
 * Stand-in replacement server for the app's backend and chat server (not the real ones): starts
 * the web services (Api) on port 80 and the socket.io chat (Chat) on port 3000 of this machine,
 * sharing one in-memory Store. The app's host names reach them through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file=stubs/hosts); each server binds to the address its name resolves to.
 */
package com.syrodor.stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class Backend {

	private static boolean sStarted;

	/** Starts both servers once; a port already taken (e.g. by another JVM's backend) is logged and skipped. */
	public static synchronized void start() {
		if (sStarted)
			return;
		sStarted = true;
		Store store = new Store();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.tradeapp.example"), 80), 0);
			http.createContext("/", new Api(store));
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			System.out.println("backend: web services at " + Api.HOST + " (" + InetAddress.getByName("api.tradeapp.example").getHostAddress() + ":80)");
		} catch (Exception e) {
			System.out.println("backend: web services not started: " + e);
		}
		try {
			Chat.start(store);
			System.out.println("backend: chat at http://chat.example:3000");
		} catch (Exception e) {
			System.out.println("backend: chat not started: " + e);
		}
	}

	public static void main(String[] args) {
		start();
	}
}
