/*
 * Carries the outcome of an order status request: a boolean success flag, an error number and
 * text, and an OrderStatus value. Each setter returns the same instance so several can be chained,
 * and the static parse builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScOrderStatus extends Result {
    public boolean success;
    /**
     * For any instance made with new, errno starts at 0 and error at the empty string, while
     * success starts false and status null by Java default.
     */
    public int errno = 0;
    public String error = "";
    public OrderStatus status;

    public ScOrderStatus setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScOrderStatus setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScOrderStatus setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScOrderStatus setStatus(OrderStatus status) {
        this.status = status;
        return this;
    }
    public OrderStatus getStatus() {
        return this.status;
    }


    /**
     * Passes src to Encrypt.decrypt, then gives that output and this class to Json.parse; an
     * exception from either step reaches the caller unchanged.
     */
    public static ScOrderStatus parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScOrderStatus.class);
    }
}
