package com.zebra.sdk.comm.internal;

/**
 * The part of a connection string that a connection reads, after its prefix.
 */
public class ConnectionInfo {

    private final String myData;

    public ConnectionInfo(String myData) {
        this.myData = myData;
    }

    public String getMyData() {
        return myData;
    }
}
