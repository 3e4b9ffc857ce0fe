/*
 * Three task states, each carrying a string equal to its constant's name.
 */
package com.dorvonia.protocol.message;

public enum WalkTaskStatus {
    origen ("origen"),
    pending ("pending"),
    completed ("completed");

    public String value;
    WalkTaskStatus(String value) {
        this.value = value;
    }
}
