/*
 * Album kinds, each holding a string value equal to its constant's name.
 */
package com.dorvonia.protocol.message;

public enum AlbumType {
    music("music"),
    team("team");

    public String value;

    AlbumType(String value) {
        this.value = value;
    }
}
