/*
 * Carries the result of a payment order: a boolean success flag, an error number and text, and
 * seven string fields including app_id, prepay_id, package_value, nonce_str, time_stamp and sign.
 * Each setter assigns one field and returns this, so a whole response can be filled in one chained
 * expression. The static parse turns an input string into an instance through Encrypt.decrypt and
 * Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScOrderWeixin extends Result {
    public boolean success;
    /**
     * For instances made with new, errno starts at 0 and error at the empty string; the seven
     * payment fields start null until set.
     */
    public int errno = 0;
    public String error = "";
    /**
     * The fields keep snake_case names while their accessors use camel case, so setAppId writes
     * app_id and setPackageValue writes package_value; being public, they can also be assigned
     * directly.
     */
    public String app_id;
    public String partner_id;
    public String prepay_id;
    public String package_value;
    public String nonce_str;
    /**
     * time_stamp is a String, not a number, so any arithmetic on it needs the caller to convert it
     * first.
     */
    public String time_stamp;
    public String sign;

    public ScOrderWeixin setSuccess(boolean success) {
        this.success = success;
        return this;
    }
    public boolean getSuccess() {
        return this.success;
    }
    public ScOrderWeixin setErrno(int errno) {
        this.errno = errno;
        return this;
    }
    public int getErrno() {
        return this.errno;
    }
    public ScOrderWeixin setError(String error) {
        this.error = error;
        return this;
    }
    public String getError() {
        return this.error;
    }
    public ScOrderWeixin setAppId(final String app_id) {
        this.app_id = app_id;
        return this;
    }
    public String getAppId() {
        return this.app_id;
    }
    public ScOrderWeixin setPartnerId(final String partner_id) {
        this.partner_id = partner_id;
        return this;
    }
    public String getPartnerId() {
        return this.partner_id;
    }
    public ScOrderWeixin setPrepayId(final String prepay_id) {
        this.prepay_id = prepay_id;
        return this;
    }
    public String getPrepayId() {
        return this.prepay_id;
    }
    public ScOrderWeixin setPackageValue(final String package_value) {
        this.package_value = package_value;
        return this;
    }
    public String getPackageValue() {
        return this.package_value;
    }
    public ScOrderWeixin setNonceStr(final String nonce_str) {
        this.nonce_str = nonce_str;
        return this;
    }
    public String getNonceStr() {
        return this.nonce_str;
    }
    public ScOrderWeixin setTimeStamp(final String time_stamp) {
        this.time_stamp = time_stamp;
        return this;
    }
    public String getTimeStamp() {
        return this.time_stamp;
    }
    public ScOrderWeixin setSign(final String sign) {
        this.sign = sign;
        return this;
    }
    public String getSign() {
        return this.sign;
    }

    /**
     * Decrypts src with Encrypt.decrypt and maps the output onto this class with Json.parse;
     * exceptions from either call propagate.
     */
    public static ScOrderWeixin parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScOrderWeixin.class);
    }
}
