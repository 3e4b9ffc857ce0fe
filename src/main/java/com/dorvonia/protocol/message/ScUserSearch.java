/*
 * Holds the result of a user search, with error fields and a list of UserItem entries. parse turns
 * an encrypted string into this class by decrypting it and then calling Json.parse.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScUserSearch extends Result {

    public int success;
    public int errno;
    public String errfield;
    public String error;
    /**
     * Initialised to an empty list, so a fresh instance reports zero users rather than null.
     * setUsers stores the passed reference itself, so later changes to that list show through
     * getUsers.
     */
    public ArrayList<UserItem> users = new ArrayList<UserItem>();

    public ScUserSearch setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUserSearch setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScUserSearch setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScUserSearch setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScUserSearch setUsers(ArrayList<UserItem> users) {
        this.users = users;
        return this;
    }

    public ArrayList<UserItem> getUsers() {
        return users;
    }

    public static ScUserSearch parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUserSearch.class);
    }
}
