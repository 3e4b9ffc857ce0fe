/*
 * Same three constants and string values as Sex, declared separately.
 */
package com.dorvonia.protocol.message;

public enum Sex2 {
    male ("male"),
    female ("female"),
    unknown ("unknown");

    public String value;
    Sex2(String value) {
        this.value = value;
    }
}
