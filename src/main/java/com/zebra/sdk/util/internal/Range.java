/*
 * Holds two bounds and tests membership with both ends included, so Range(1, 3) contains 3.
 */
package com.zebra.sdk.util.internal;

/**
 * An inclusive range of whole numbers.
 */
public class Range {

    private final int min;
    private final int max;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean containsInt(int value) {
        return value >= min && value <= max;
    }
}
