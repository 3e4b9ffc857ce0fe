/*
 * Represents an encrypted reply that lists Stranger entries along with error details. parse
 * decrypts the text, then Json.parse builds this class from it.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScUserNearby extends Result {
    public int success;
    public int errno;
    public String errfield;
    public String error;
    /**
     * Starts as an empty list, so getUsers on a fresh instance does not return null. setUsers
     * replaces it with the caller's own list object, and setUsers(null) makes getUsers return
     * null.
     */
    public ArrayList<Stranger> users = new ArrayList<Stranger>();


    public ScUserNearby setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUserNearby setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScUserNearby setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScUserNearby setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScUserNearby setUsers(ArrayList<Stranger> users) {
        this.users = users;
        return this;
    }

    public ArrayList<Stranger> getUsers() {
        return users;
    }

    /**
     * Exceptions from either decryption or parsing reach the caller.
     */
    public static ScUserNearby parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserNearby.class);
    }
}
