package com.zebra.sdk.weblink;

/**
 * Told of each step of a weblink configuration.
 */
public interface WeblinkConfigurationStateUpdater {

    void updateState(WeblinkConfigurationState state);

    void progressUpdate(String progress);
}
