/*
 * Carries a user's level details decoded from an encrypted reply. parse runs Encrypt.decrypt and
 * then Json.parse into this class, while the chained setters let a caller fill it by hand.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScUserLevel extends  Result {

    public int level;
    public String level_name;
    public int level_base;
    public int level_max;
    public int level_remain;
    /**
     * level_pos is the only fractional field; the other level numbers are whole ints.
     */
    public float level_pos;

    /**
     * Sets every field explicitly, so level_name starts as "" rather than null; the numeric fields
     * would be 0 anyway by Java defaults.
     */
    public ScUserLevel() {
        level = 0;
        level_name = "";
        level_base = 0;
        level_max = 0;
        level_remain = 0;
        level_pos = 0;
    }

    public ScUserLevel setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public ScUserLevel setLevelName(String name) {
        this.level_name = name;
        return this;
    }

    public String getLevelName() {
        return level_name;
    }

    public ScUserLevel setLevelBase(int base) {
        this.level_base = base;
        return this;
    }

    public int getLevelBase() {
        return level_base;
    }

    public ScUserLevel setLevelMax(int max) {
        this.level_max = max;
        return this;
    }

    public int getLevelMax() {
        return level_max;
    }

    public ScUserLevel setLevelRemain(int remain) {
        this.level_remain = remain;
        return this;
    }

    public int getLevelRemain() {
        return level_remain;
    }

    public ScUserLevel setLevelPos(float pos) {
        this.level_pos = pos;
        return this;
    }

    public float getLevelPos() {
        return level_pos;
    }

    /**
     * Failures in decryption or parsing are thrown to the caller.
     */
    public static ScUserLevel parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScUserLevel.class); }
}
