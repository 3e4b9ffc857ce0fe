/*
 * Wraps a reply carrying several users at once as UsersItem entries, along with success and error
 * fields. parse decrypts the raw string and hands it to Json.parse for this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScUsersInfo extends Result {
    public int success;
    public int errno;
    public String errfield;
    public String error;
    /**
     * Empty list at construction rather than null. setUsers swaps in the caller's list by
     * reference, so two holders can end up sharing one list.
     */
    public ArrayList<UsersItem> users = new ArrayList<UsersItem>();

    public ScUsersInfo setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScUsersInfo setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScUsersInfo setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScUsersInfo setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScUsersInfo setUsers(ArrayList<UsersItem> users) {
        this.users = users;
        return this;
    }

    public ArrayList<UsersItem> getUsers() {
        return users;
    }

    /**
     * Errors from decryption or parsing are not caught here.
     */
    public static ScUsersInfo parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUsersInfo.class);
    }
}
