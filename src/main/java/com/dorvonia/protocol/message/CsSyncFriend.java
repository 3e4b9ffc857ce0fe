/*
 * Fieldless message type; parse runs the input through Encrypt.decrypt, then Json.parse into a
 * CsSyncFriend.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsSyncFriend extends Result {

	public static CsSyncFriend parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), CsSyncFriend.class);
	}
}
