package com.zebra.sdk.settings;

/**
 * A condition that a printer can enter and report as an alert.
 */
public enum AlertCondition {
    HEAD_OPEN, PAPER_OUT, RIBBON_OUT, PAUSED
}
