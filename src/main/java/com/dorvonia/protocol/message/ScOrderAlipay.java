/*
 * Reply for an Alipay order with a boolean success, errno, error, order_str and order_no. parse
 * decrypts src and passes the text to Json.parse, and the setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScOrderAlipay extends Result {
    public boolean success;
    public int errno = 0;
    public String error = "";
    /**
     * order_str starts as an empty string while order_no has no default, so until they are set
     * getOrderStr returns "" but getOrderNo returns null.
     */
    public String order_str = "";
    public String order_no;

    public ScOrderAlipay() {
    }

    public ScOrderAlipay setSuccess(boolean success) {
        this.success = success;

        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScOrderAlipay setErrno(int errno) {
        this.errno = errno;

        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScOrderAlipay setError(String error) {
        this.error = error;

        return this;
    }

    public String getError() {
        return error;
    }

    public ScOrderAlipay setOrderStr(String order_str) {
        this.order_str = order_str;

        return this;
    }

    public String getOrderStr() {
        return order_str;
    }

    public ScOrderAlipay setOrderNo(String order_no) {
        this.order_no = order_no;

        return this;
    }

    public String getOrderNo() {
        return order_no;
    }

    /**
     * Exceptions from decryption or parsing reach the caller.
     */
    public static ScOrderAlipay parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScOrderAlipay.class);
    }
}
