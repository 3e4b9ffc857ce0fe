/*
 * Message declaring no fields of its own; parse decrypts the input with Encrypt and maps the JSON
 * onto this class.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class CsSyncContact extends Result {

	public static CsSyncContact parse(String src) throws Exception {
		return Json.parse(Encrypt.decrypt(src), CsSyncContact.class);
	}
}
