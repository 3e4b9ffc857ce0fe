/*
 * Describes one video: an int vid, the string vid2, a title, a duration, an image and a video URL.
 * Setters store values as given and return this for chaining, and parse decrypts a string and then
 * parses it as JSON.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class VideoItem extends Result {
    public int vid;
    public String vid2;
    public String title;
    /**
     * A float, so fractional durations are kept; nothing here says whether it counts seconds or
     * another unit.
     */
    public float duration;
    public String image;
    public String video_url;

    public VideoItem setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public int getVid() {
        return vid;
    }

    public VideoItem setVid2(String vid2) {
        this.vid2 = vid2;
        return this;
    }

    public String getVid2() {
        return vid2;
    }

    public VideoItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoItem setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public float getDuration() {
        return duration;
    }

    public VideoItem setImage(String image) {
        this.image = image;
        return this;
    }

    public String getImage() {
        return image;
    }

    public VideoItem setVideoUrl(String video_url) {
        this.video_url = video_url;
        return this;
    }

    public String getVideoUrl() {
        return video_url;
    }

    /**
     * Exceptions from decryption or parsing propagate to the caller.
     */
    public static VideoItem parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), VideoItem.class);
    }
}
