/*
 * Pairs an int id with a name, with setters that return this for chaining and a parse method that
 * decrypts a string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class GuessCategory extends Result {

    public int id;
    public String name;

    public GuessCategory setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    public GuessCategory setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public static GuessCategory parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), GuessCategory.class);
    }

}
