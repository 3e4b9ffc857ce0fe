/*
 * Holds a reply: a success flag, errno and error, plus an is_first_time flag, coins, a list of
 * GuessRankItem entries and win_times. Each setter returns this so a reply can be built in one
 * chain, and parse decrypts a string and maps it onto this class. A new instance has success
 * false, errno 0, an empty error string, is_first_time false, coins and win_times 0, and an empty
 * items list.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScGameGuess extends Result {

    public boolean success;
    /**
     * Starts at 0 and error starts as an empty string rather than null, so a reply that is never
     * given an error still has values in both fields.
     */
    public int errno = 0;
    public String error = "";
    public boolean is_first_time = false;
    public int coins;
    /**
     * Starts as an empty ArrayList so getItems never returns null on a new instance; entries can
     * be added straight to the returned list.
     */
    public ArrayList<GuessRankItem> items = new ArrayList<>();
    public int win_times;

    public ScGameGuess setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScGameGuess setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScGameGuess setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScGameGuess setIsFirstTime(boolean is_first_time) {
        this.is_first_time = is_first_time;
        return this;
    }

    public boolean getIsFirstTime() {
        return is_first_time;
    }

    public ScGameGuess setCoins(int coins) {
        this.coins = coins;
        return this;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show up in
     * this message, and passing null replaces the empty default.
     */
    public ScGameGuess setItems(ArrayList<GuessRankItem> items) {
        this.items = items;
        return this;
    }

    public ArrayList<GuessRankItem> getItems() {
        return items;
    }

    public ScGameGuess setWinTimes(int win_times) {
        this.win_times = win_times;
        return this;
    }

    public int getWinTimes() {
        return win_times;
    }

    public static ScGameGuess parse(String data) throws Exception {
        return Json.parse(Encrypt.decrypt(data), ScGameGuess.class);
    }

}
