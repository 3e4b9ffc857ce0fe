/*
 * Holds three display strings, a thumb_url, a nickname and a description, with setters that return
 * this so an entry can be filled in one chain. parse decrypts a string and maps it onto this
 * class; ScGameGuess keeps a list of these in its items field.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class GuessRankItem extends Result {

    public String thumb_url;
    public String nickname;
    public String description;

    public GuessRankItem setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public GuessRankItem setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public GuessRankItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public static GuessRankItem parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), GuessRankItem.class);
    }

}
