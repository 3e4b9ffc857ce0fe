/*
 * Holds a walking status decoded from an encrypted reply: step count, subtotal, goal and the two
 * step_ values, with success and error details. parse decrypts with Encrypt.decrypt and passes the
 * text to Json.parse for this class. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScWalkStatus extends Result{
    public boolean success;
    public int errno;
    public String error;
    public int steps;
    /**
     * subtotal is a float while steps and goal are ints; nothing here derives one from another.
     */
    public float subtotal;
    public int goal;
    public float step_distance ;
    public float step_energy ;

    /**
     * Unlike the other fields, step_distance and step_energy start non-zero, holding 0.000773f and
     * 0.0345f until setStepDistance or setStepEnergy replaces them. The remaining numbers start at
     * 0.
     */
    public ScWalkStatus() {
        step_distance = 0.000773f;
        step_energy = 0.0345f;
    }

    public ScWalkStatus setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScWalkStatus setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScWalkStatus setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScWalkStatus setSteps(int steps) {
        this.steps = steps;
        return this;
    }

    public int getSteps() {
        return steps;
    }

    public ScWalkStatus setSubtotal(float subtotal) {
        this.subtotal = subtotal;
        return this;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public ScWalkStatus setGoal(int goal) {
        this.goal = goal;
        return this;
    }

    public int getGoal() {
        return goal;
    }

    public ScWalkStatus setStepDistance(float distance) {
        this.step_distance = distance;
        return this;
    }

    public float getStepDistance() {
        return step_distance;
    }

    public ScWalkStatus setStepEnergy(float energy) {
        this.step_energy = energy;
        return this;
    }

    public float getStepEnergy() {
        return step_energy;
    }

    /**
     * Any exception from decrypting or parsing reaches the caller.
     */
    public static ScWalkStatus parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScWalkStatus.class); }
}
