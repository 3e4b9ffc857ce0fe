/*
 * Lists six game states, each paired with a string equal to its own constant name.
 */
package com.dorvonia.protocol.message;

public enum GameStatus {

    none("none"),
    ready("ready"),
    choose("choose"),
    answer("answer"),
    part_result("part_result"),
    result("result");

    /**
     * Set once by the constructor; for part_result it holds "part_result".
     */
    public String value;

    private GameStatus(String value) {
        this.value = value;
    }

}
