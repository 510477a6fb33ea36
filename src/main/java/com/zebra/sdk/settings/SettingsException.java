/*
 * Checked exception with no message or cause of its own.
 */
package com.zebra.sdk.settings;

public class SettingsException extends Exception {
}
