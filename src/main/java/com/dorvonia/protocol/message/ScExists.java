/*
 * Carries one int, exists, read in parse by decrypting src and passing the text to Json.parse; the
 * setter returns this.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

@SuppressWarnings("unused")
public class ScExists extends Result {
    /**
     * Defaults to 0 when never set; no range is enforced.
     */
    public int exists;

    public ScExists() {
    }

    public ScExists setExists(int exists) {
        this.exists = exists;

        return this;
    }

    public int getExists() {
        return exists;
    }

    public static ScExists parse(String src) throws Exception
    {
        src = Encrypt.decrypt(src);

        return Json.parse(src, ScExists.class);
    }
}
