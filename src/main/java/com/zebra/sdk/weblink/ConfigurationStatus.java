/*
 * Outcome of a weblink configuration, which stays IN_PROCESS until verification succeeds.
 */
package com.zebra.sdk.weblink;

public enum ConfigurationStatus {
    IN_PROCESS, SUCCESSFULLY_COMPLETED
}
