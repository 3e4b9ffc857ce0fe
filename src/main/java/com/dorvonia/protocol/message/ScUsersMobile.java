/*
 * Decodes an encrypted reply listing MobileUser entries. parse decrypts it, then Json.parse fills
 * this class. Error details are errno and error only, with no errfield.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

import java.util.ArrayList;

public class ScUsersMobile extends Result {
    /**
     * success is a boolean here, while most sibling reply types keep it as an int, so code reading
     * several replies cannot treat the field alike.
     */
    public boolean success;
    public int errno;
    public String error;
    /**
     * Starts empty and stays non-null unless setUsers(null) is called.
     */
    public ArrayList<MobileUser> users = new ArrayList<MobileUser>();

    public ScUsersMobile setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean getSuccess() {
        return success;
    }

    public ScUsersMobile setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScUsersMobile setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScUsersMobile setUsers(ArrayList<MobileUser> users) {
        this.users = users;
        return this;
    }

    public ArrayList<MobileUser> getUsers() {
        return users;
    }

    public static ScUsersMobile parse(String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScUsersMobile.class);
    }
}
