/*
 * Three sexes, each carrying a string equal to its constant's name.
 */
package com.dorvonia.protocol.message;

public enum Sex {
    male ("male"),
    female ("female"),
    unknown ("unknown");

    public String value;
    Sex(String value) {
        this.value = value;
    }
}
