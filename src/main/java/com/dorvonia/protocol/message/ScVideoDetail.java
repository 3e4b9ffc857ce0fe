/*
 * Carries the details of one video decrypted from a server reply. parse runs Encrypt.decrypt and
 * then Json.parse into this class, giving ids, title, duration, likes and an image string
 * alongside success and error fields. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScVideoDetail extends Result {
    public int success;
    public int errno;
    public String errfield;
    public String error;
    /**
     * Two identifiers coexist, vid as an int and vid2 as a String; setting one does not touch the
     * other.
     */
    public int vid;
    public String vid2;
    public String title;
    /**
     * duration is a float here, whereas ScVideoResolve keeps its duration as a String, so values
     * cannot move between the two without conversion.
     */
    public float duration;
    public int likes;
    /**
     * image is plain text; nothing here checks its form.
     */
    public String image;

    public ScVideoDetail setSuccess(int success) {
        this.success = success;
        return this;
    }

    public int getSuccess() {
        return success;
    }

    public ScVideoDetail setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    public int getErrno() {
        return errno;
    }

    public ScVideoDetail setErrfield(String errfield) {
        this.errfield = errfield;
        return this;
    }

    public String getErrfield() {
        return errfield;
    }

    public ScVideoDetail setError(String error) {
        this.error = error;
        return this;
    }

    public String getError() {
        return error;
    }

    public ScVideoDetail setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public int getVid() {
        return vid;
    }

    public ScVideoDetail setVid2(String vid2) {
        this.vid2 = vid2;
        return this;
    }

    public String getVid2() {
        return vid2;
    }

    public ScVideoDetail setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ScVideoDetail setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public float getDuration() {
        return duration;
    }

    public ScVideoDetail setLikes(int likes) {
        this.likes = likes;
        return this;
    }

    public int getLikes() {
        return likes;
    }

    public ScVideoDetail setImage(String image) {
        this.image = image;
        return this;
    }

    public String getImage() {
        return image;
    }

    /**
     * Exceptions from decryption or parsing propagate to the caller.
     */
    public static ScVideoDetail parse(String src) throws Exception { return Json.parse(Encrypt.decrypt(src), ScVideoDetail.class); }
}
