/*
 * Four order states, each carrying a value string identical to its constant name.
 */
package com.dorvonia.protocol.message;

public enum OrderStatus {
    wait("wait"),
    closed("closed"),
    success("success"),
    finished("finished");

    public String value;

    OrderStatus(String value) {
        this.value = value;
    }
}
