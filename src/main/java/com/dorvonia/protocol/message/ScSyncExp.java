/*
 * Carries a sync reply with a long success value and a reason string; setters return this, and
 * parse builds an instance from an input string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class ScSyncExp extends Result {
    /**
     * success is a long here, unlike the int or boolean used by other replies, so callers must
     * compare it as a long.
     */
    public long success;
    public String reason;

    public ScSyncExp setSuccess(long success) {
        this.success = success;
        return this;
    }
    public long getSuccess() {
        return this.success;
    }
    public ScSyncExp setReason(String reason) {
        this.reason = reason;
        return this;
    }
    public String getReason() {
        return this.reason;
    }

    /**
     * Runs src through Encrypt.decrypt and Json.parse with this class.
     */
    public static ScSyncExp parse(final String src) throws Exception {
        return Json.parse(Encrypt.decrypt(src), ScSyncExp.class);
    }
}
