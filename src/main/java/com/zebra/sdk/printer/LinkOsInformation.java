package com.zebra.sdk.printer;

/**
 * The operating system version of a printer that the LinkOs classes serve (appl.link_os_version).
 */
public class LinkOsInformation {

    private final String version;

    public LinkOsInformation(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
