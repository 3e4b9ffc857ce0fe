/*
 * Holds one walk task: its title, a WalkTaskStatus and an attached RedPacket; ScWalkTask keeps
 * these in its tasks list. Setters return this for chaining, and parse decrypts and then parses
 * JSON.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class WalkTask extends Result {
    public String title;
    /**
     * Null until set; its possible values come from WalkTaskStatus.
     */
    public WalkTaskStatus status;
    public RedPacket red_packet;

    public WalkTask setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public WalkTask setStatus(WalkTaskStatus status) {
        this.status = status;
        return this;
    }

    public WalkTaskStatus getStatus() {
        return status;
    }

    public WalkTask setRedPacket(RedPacket red_packet) {
        this.red_packet = red_packet;
        return this;
    }

    public RedPacket getRedPacket() {
        return red_packet;
    }

    public static WalkTask parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), WalkTask.class);
    }
}
