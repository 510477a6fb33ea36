package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.remote.comm.RemoteConnection;

/**
 * Finds a restarted remote printer again once it is back on the cloud server.
 */
public class RemoteConnectionReestablisher extends ConnectionReestablisher {

    public RemoteConnectionReestablisher(RemoteConnection connection, long timeout) {
        super(connection, timeout);
    }
}
