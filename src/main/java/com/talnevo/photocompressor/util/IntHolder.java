/*
 * Immutable wrapper around a single int value set at construction.
 */
package com.talnevo.photocompressor.util;

public class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
