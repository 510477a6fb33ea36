/*
 * Opens the device path twice, once for reading and once for writing, and hands both streams to
 * ConnectionA, which does all reading and writing.
 */
package com.zebra.sdk.comm;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A connection to a printer through its device node, as a USB printer is on Linux (/dev/usb/lpN).
 */
public class UsbDirectConnection extends ConnectionA {

    protected final String devicePath;

    public UsbDirectConnection(String devicePath) {
        this.devicePath = devicePath;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        try {
            in = new BufferedInputStream(new FileInputStream(devicePath));
            out = new FileOutputStream(devicePath);
            // Set only after both streams open, so a failed open does not mark the connection as
            // usable.
            isConnected = true;
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @Override
    public String getSimpleConnectionName() {
        return devicePath;
    }

    @Override
    public String toString() {
        return "USB_DIRECT:" + devicePath;
    }
}
