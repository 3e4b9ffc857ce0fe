/*
 * Carries a red packet status: a boolean success flag, error number and text, a float amount, an
 * uncompleted_count and a list of WalkTask entries. Setters return this for chaining, and the
 * static parse decrypts an input string and maps it onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScRedPacketStatus extends Result {
    public boolean success;
    public int errno;
    public String error;

    /**
     * amount is a float, so fractional values are stored with single precision and can show
     * rounding when summed or compared.
     */
    public float amount;
    public int uncompleted_count;
    /**
     * tasks starts as an empty list, so getTasks returns a non-null list unless setTasks or direct
     * assignment puts null there.
     */
    public ArrayList<WalkTask> tasks = new ArrayList<WalkTask>();

    public ScRedPacketStatus setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScRedPacketStatus setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScRedPacketStatus setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScRedPacketStatus setAmount(float amount) {
        this.amount = amount;
        return this;
    }
    public float getAmount() {
        return this.amount;
    }
    public ScRedPacketStatus setUncompletedCount(int uncompleted_count) {
        this.uncompleted_count = uncompleted_count;
        return this;
    }
    public int getUncompletedCount() {
        return this.uncompleted_count;
    }
    /**
     * Stores the given list reference itself, not a copy; later changes to that list show up here,
     * and passing null makes getTasks return null.
     */
    public ScRedPacketStatus setTasks(ArrayList<WalkTask> tasks) {
        this.tasks = tasks;
        return this;
    }
    /**
     * Returns the live list, so adding or removing entries through it changes this response.
     */
    public ArrayList<WalkTask> getTasks() {
        return this.tasks;
    }


    /**
     * Runs src through Encrypt.decrypt and then Json.parse with this class, letting any exception
     * propagate.
     */
    public static ScRedPacketStatus parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScRedPacketStatus.class);
    }
}
