package com.zebra.sdk.remote.comm;

import com.zebra.sdk.settings.AlertCondition;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Called back, over RMI, when a remote printer enters a condition that it was registered for. Export the monitor
 * (UnicastRemoteObject.exportObject) before registering it.
 */
public interface AlertMonitorI extends Remote {

    void alert(String uniqueId, AlertCondition condition) throws RemoteException;
}
