/*
 * Carries a sign-in reply: an integer success code, a reason, total and syncd counts, a list of
 * day numbers, level data (level, level_name, level_base, level_max, level_remain, level_pos) and
 * a reg_time string. Each setter assigns one field and returns this, so a reply can be built in
 * one chain. The static parse turns an input string into an instance through Encrypt.decrypt and
 * Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScSignin extends Result {
    public int success;
    public String reason = "";
    /**
     * total and syncd have no initializers, so they start at 0 on a new instance, as does success.
     */
    public int total;
    public int syncd;
    /**
     * days starts as an empty list, so getDays returns a non-null list until something assigns
     * null.
     */
    public ArrayList<Integer> days = new ArrayList<Integer>();
    /**
     * All level fields start at zero or empty: level, level_base, level_max and level_remain at 0,
     * level_name empty, level_pos 0.0f.
     */
    public int level = 0;
    public String level_name = "";
    public int level_base = 0;
    public int level_max = 0;
    public int level_remain = 0;
    /**
     * level_pos is a float while the other level fields are ints, so it can hold fractional
     * values, with single-precision rounding.
     */
    public float level_pos = (float)0.0;
    /**
     * reg_time is kept as a String and starts null; any date handling needs the caller to parse
     * it.
     */
    public String reg_time;

    public ScSignin setSuccess(int success) {
        this.success = success;
        return this;
    }
    public int getSuccess() {
        return this.success;
    }
    public ScSignin setReason(String reason) {
        this.reason = reason;
        return this;
    }
    public String getReason() {
        return this.reason;
    }
    /**
     * Stores the given list reference itself, so later edits to that list are seen here, and
     * passing null makes getDays return null.
     */
    public ScSignin setDays(ArrayList<Integer> days) {
        this.days = days;
        return this;
    }
    /**
     * Returns the live list, not a copy, so changes made through it alter this reply.
     */
    public ArrayList<Integer> getDays() {
        return this.days;
    }
    public ScSignin setTotal(int total) {
        this.total = total;
        return this;
    }
    public int getTotal() {
        return this.total;
    }
    public ScSignin setSyncd(int syncd) {
        this.syncd = syncd;
        return this;
    }
    public int getSyncd() {
        return this.syncd;
    }
    public ScSignin setLevel(int level) {
        this.level = level;
        return this;
    }
    public int getLevel() {
        return this.level;
    }
    public ScSignin setLevelName(String level_name) {
        this.level_name = level_name;
        return this;
    }
    public String getLevelName() {
        return this.level_name;
    }
    public ScSignin setLevelBase(int level_base) {
        this.level_base = level_base;
        return this;
    }
    public int getLevelBase() {
        return this.level_base;
    }
    public ScSignin setLevelMax(int level_max) {
        this.level_max = level_max;
        return this;
    }
    public int getLevelMax() {
        return this.level_max;
    }
    public ScSignin setLevelRemain(int level_remain) {
        this.level_remain = level_remain;
        return this;
    }
    public int getLevelRemain() {
        return this.level_remain;
    }
    public ScSignin setLevelPos(float level_pos) {
        this.level_pos = level_pos;
        return this;
    }
    public float getLevelPos() {
        return this.level_pos;
    }
    public ScSignin setRegTime(String reg_time) {
        this.reg_time = reg_time;
        return this;
    }
    public String getRegTime() {
        return this.reg_time;
    }

    /**
     * Decrypts src with Encrypt.decrypt, then maps the output onto this class with Json.parse;
     * exceptions propagate.
     */
    public static ScSignin parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScSignin.class);
    }
}
