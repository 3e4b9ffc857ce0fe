/*
 * Extends Result with no fields of its own; parse decrypts the input and decodes it into an Empty.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class Empty extends Result {
    public static Empty parse(String key)
            throws Exception {
        return Json.parse(Encrypt.decrypt(key), Empty.class);
    }
}
