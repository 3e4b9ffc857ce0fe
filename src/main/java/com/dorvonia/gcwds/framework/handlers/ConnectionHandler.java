/*
 * Fans connection events from the chat SDK out to app listeners kept in a SparseArray keyed by
 * priority. The constructor registers one inner listener with EMChatManager. Each connect or
 * disconnect event then walks the registered listeners in ascending key order until one returns
 * true.
 */
package com.dorvonia.gcwds.framework.handlers;

import android.app.Application;
import android.util.SparseArray;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.dorvonia.gcwds.listener.ConnectionListener;

public class ConnectionHandler {

	/**
	 * Keys are priorities, and putting an existing key replaces its listener. SparseArray keeps
	 * keys sorted, so index 0 holds the smallest key and is called first.
	 */
	private SparseArray<ConnectionListener> connectionListner = new SparseArray<ConnectionListener>();


	public ConnectionHandler(Application app) {
		init();
	}

	private void init() {
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());
	}

	public void append(int priority, ConnectionListener listener) {
		connectionListner.put(priority, listener);
	}

	public void remove(int priority) {
		connectionListner.remove(priority);
	}


	class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			for (int i = 0; i < connectionListner.size(); i++) {
				ConnectionListener listener = connectionListner.get(connectionListner.keyAt(i));
				try {
					// Returning true consumes the event; a thrown exception is printed and the
					// next listener still runs.
					if (listener.onConnected()) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDisconnected(int error) {
			for (int i = 0; i < connectionListner.size(); i++) {
				ConnectionListener listener = connectionListner.get(connectionListner.keyAt(i));
				try {
					if (listener.onDisconnected(error)) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
