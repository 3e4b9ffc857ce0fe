/*
 * Holds five values: user_id, nickname, score, order_id and add_coin. All except nickname are ints
 * that start at 0. Each setter returns this, and parse fills an instance from encrypted text.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class FinalResult extends Result {
    public FinalResult() {
    }

    public FinalResult setUserId(int v) {
        this.user_id = v;
        return this;
    }

    public int getUserId() {
        return this.user_id;
    }

    public FinalResult setNickname(String v) {
        this.nickname = v;
        return this;
    }

    public String getNickname() {
        return this.nickname;
    }

    public FinalResult setScore(int v) {
        this.score = v;
        return this;
    }

    public int getScore() {
        return this.score;
    }

    public FinalResult setOrderId(int v) {
        this.order_id = v;
        return this;
    }

    public int getOrderId() {
        return this.order_id;
    }

    public FinalResult setAddCoin(int v) {
        this.add_coin = v;
        return this;
    }

    public int getAddCoin() {
        return this.add_coin;
    }

    /**
     * An int, range -2147483648 to 2147483647, which is narrower than the long user_id of
     * MerchantInfo and the walk messages.
     */
    public int user_id;
    public String nickname;
    public int score;
    public int order_id;
    /**
     * setAddCoin and setScore store their arguments as given, so negative values pass through
     * unchanged.
     */
    public int add_coin;

    /**
     * Decrypts the argument, then decodes JSON into FinalResult; either step may throw.
     */
    public static FinalResult parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), FinalResult.class);
    }
}
