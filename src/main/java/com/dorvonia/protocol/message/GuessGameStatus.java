/*
 * Lists five game states, each paired with a string equal to its constant name.
 */
package com.dorvonia.protocol.message;

public enum GuessGameStatus {

    none("none"),
    ready("ready"),
    choose("choose"),
    play("play"),
    result("result");

    public String value;

    private GuessGameStatus(String value) {
        this.value = value;
    }

}
