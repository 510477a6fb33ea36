package com.zebra.sdk.comm;

public class UsbDirectConnection extends ConnectionA {

    public UsbDirectConnection(String devicePath) {
    }

    @Override
    public void open() throws ConnectionException {
        throw new ConnectionException("not yet");
    }

    @Override
    public void close() {
    }

    @Override
    public void write(byte[] data) {
    }

    @Override
    public void write(byte[] data, int offset, int length) {
    }

    @Override
    public byte[] read() {
        return new byte[0];
    }

    @Override
    public byte[] read(int maxBytes) {
        return new byte[0];
    }

    @Override
    public int readChar() {
        return -1;
    }

    @Override
    public int bytesAvailable() {
        return 0;
    }

    @Override
    public String getSimpleConnectionName() {
        return "";
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeout) {
        return null;
    }
}
