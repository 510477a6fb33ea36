package com.zebra.sdk.weblink;

/**
 * Which of the printer's two weblink locations to set: the one that holds the URL already or else an empty one,
 * or the one forced.
 */
public enum WeblinkAddressStrategy {
    AUTO_SELECT, FORCE_CONNECTION_1, FORCE_CONNECTION_2
}
