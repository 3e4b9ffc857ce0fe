package com.dorvonia.gcwds.listener;

/**
 * Connection state callbacks; onDisconnected also receives the error code.
 */
public interface ConnectionListener {
    /**
     * connected to huanxin server
     */
    boolean onConnected();

    /**
     * disconnected with huanxin server
     */
    boolean onDisconnected(int error);
}
