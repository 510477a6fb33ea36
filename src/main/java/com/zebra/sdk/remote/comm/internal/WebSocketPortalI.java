package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.settings.AlertCondition;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashSet;

/**
 * The cloud server's portal to the printers connected to it, bound as "WebSocketPortal" in its RMI registry. Each
 * printer, known by its unique id, has a raw channel and a settings channel.
 */
public interface WebSocketPortalI extends Remote {

    void writeViaWebSocket(String uniqueId, byte[] data, int offset, int length) throws RemoteException;

    /** @return what the printer has sent on its raw channel since the last read, without waiting. */
    byte[] readViaWebSocket(String uniqueId) throws RemoteException;

    boolean isConnected(String uniqueId) throws RemoteException;

    void registerForWebSocketAlerts(String uniqueId, HashSet<AlertCondition> alertConditions, AlertMonitorI monitor) throws RemoteException;

    void unregisterForWebSocketAlerts(String uniqueId, HashSet<AlertCondition> alertConditions, AlertMonitorI monitor) throws RemoteException;

    void openSettingsChannel(String uniqueId) throws RemoteException;

    void closeSettingsChannel(String uniqueId) throws RemoteException;

    void writeViaSettingsWebSocket(String uniqueId, byte[] data, int offset, int length) throws RemoteException;

    byte[] readViaSettingsWebSocket(String uniqueId) throws RemoteException;

    boolean isSettingsChannelConnected(String uniqueId) throws RemoteException;
}
