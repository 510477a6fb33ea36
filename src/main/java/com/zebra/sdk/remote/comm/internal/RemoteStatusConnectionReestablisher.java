package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.remote.comm.RemoteStatusConnection;

/**
 * Finds a restarted remote printer again once it is back on the cloud server.
 */
public class RemoteStatusConnectionReestablisher extends ConnectionReestablisher {

    public RemoteStatusConnectionReestablisher(RemoteStatusConnection connection, long timeout) {
        super(connection, timeout);
    }
}
