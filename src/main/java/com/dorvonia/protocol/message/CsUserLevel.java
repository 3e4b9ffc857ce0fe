/*
 * Holds a request that sends only a registration day count, with a chaining setter and a parse
 * that reads an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 根据天数返回用户级别
 * <p> Client --> Server: User Level.
 */
public class CsUserLevel extends Result {

    /**
     * An int; when unset it stays 0.
     */
    public int  day_count;// 说明：当前注册天数

    public CsUserLevel setDayCount(int dayCount) {
        this.day_count = dayCount;
        return this;
    }

    public int getDayCount() {
        return day_count;
    }

    public static CsUserLevel parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserLevel.class);
    }
}
