package com.zebra.sdk.printer;

/**
 * Which of a printer's files to delete before a profile is loaded.
 */
public enum FileDeletionOption {
    ALL, CLONEABLE, NONE
}
