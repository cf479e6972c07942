/*
 * Tests install the gate before the app connects and uninstall it afterwards. java.net asks select
 * for each connection, so a state changed through set applies to the next connection. set also
 * wakes any select that is waiting in HOLD.
 */
package com.renlavex.fm.news.activity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Takes the servers away from the app inside this test JVM only: installed as the default
 * ProxySelector, it lets the app's connections through (OPEN), sends them to a proxy on a closed
 * port so they are refused (DOWN), or holds them until the state changes (HOLD). The shared stub
 * server keeps running.
 */
class NetworkGate extends ProxySelector {

	enum State { OPEN, DOWN, HOLD }

	/**
	 * The port was free when bound and is closed at once, so connecting to it is expected to be
	 * refused.
	 */
	private static final Proxy REFUSED = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort()));
	/**
	 * Captured at construction, before install replaces the default, so uninstall can put the
	 * earlier selector back.
	 */
	private final ProxySelector previous = ProxySelector.getDefault();
	private State state = State.OPEN;

	static NetworkGate install() {
		NetworkGate gate = new NetworkGate();
		ProxySelector.setDefault(gate);
		return gate;
	}

	void uninstall() {
		set(State.OPEN);
		ProxySelector.setDefault(previous);
	}

	synchronized void set(State state) {
		this.state = state;
		notifyAll();
	}

	@Override
	public synchronized List<Proxy> select(URI uri) {
		// HOLD lasts at most 20 seconds; after that, or on interrupt, the connection goes out
		// directly.
		long end = System.currentTimeMillis() + 20000;
		while (state == State.HOLD && System.currentTimeMillis() < end) {
			try {
				// wait releases the monitor so set can run, and the loop checks the state again at
				// least every 100 ms.
				wait(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return Collections.singletonList(state == State.DOWN ? REFUSED : Proxy.NO_PROXY);
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
	}

	private static int closedPort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
