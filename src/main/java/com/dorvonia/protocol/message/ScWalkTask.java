/*
 * Holds a reply listing walk tasks, plus a red packet, a minimum withdrawal amount and the success
 * and error fields. Setters store values without checks and return this for chaining, and parse
 * decrypts the string before parsing its JSON.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScWalkTask extends Result {
    public boolean success;
    public int errno;
    public String error;
    /**
     * Starts as an empty list, so getTasks on a fresh instance returns no tasks rather than null;
     * setTasks keeps the given list itself, and passing null makes getTasks return null.
     */
    public ArrayList<WalkTask> tasks = new ArrayList<WalkTask>();
    public RedPacket red_packet;
    /**
     * Is 10 on any instance built with the constructor and keeps that value until setMinWithdraw
     * replaces it.
     */
    public float min_withdraw = 10f;

    public ScWalkTask setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScWalkTask setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScWalkTask setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScWalkTask setTasks(ArrayList<WalkTask> tasks) {
        this.tasks = tasks;
        return this;
    }

    public ArrayList<WalkTask> getTasks() {
        return tasks;
    }

    public ScWalkTask setRedPacket(RedPacket red_packet) {
        this.red_packet = red_packet;
        return this;
    }

    public RedPacket getRedPacket() {
        return red_packet;
    }

    public ScWalkTask setMinWithdraw(float min_withdraw) {
        this.min_withdraw = min_withdraw;
        return this;
    }

    public float getMinWithdraw() {
        return min_withdraw;
    }

    public static ScWalkTask parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), ScWalkTask.class);
    }
}
