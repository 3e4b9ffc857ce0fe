package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * Holds a room's String id, its name and its state, with setters that return this for chaining and
 * a parse method that decrypts a string and maps it onto this class.
 */
public class RoomInfo extends Result {

    public String id;
    public String name;
    /**
     * Typed as GameStatus, not GuessGameStatus, so only the six GameStatus constants can be
     * stored; it stays null until setStatus is called.
     */
    public GameStatus status;

    public RoomInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public RoomInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public RoomInfo setStatus(GameStatus status) {
        this.status = status;
        return this;
    }

    public GameStatus getStatus() {
        return status;
    }

    public static RoomInfo parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), RoomInfo.class);
    }

}
