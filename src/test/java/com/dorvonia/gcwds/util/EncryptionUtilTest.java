package com.dorvonia.gcwds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/** The password hashing sent at login, and the chat password made from it. */
@RunWith(AppTestRunner.class)
public class EncryptionUtilTest {

	@Test
	public void loginSendsTheSha1OfThePassword() throws Exception {
		assertEquals("fEqNCco3Yq9h5ZUglD3CZJT4lBs=", EncryptionUtil.sha1Base64("123456"));
		assertEquals("W9l1xiHZUgQwxc7iwMlMNoIuSXk=", EncryptionUtil.sha1Base64("密码abc"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptionUtil.getMD5Str("123456"));

		// what the login screen puts in the form, caught at a server that refuses it
		String[] form = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/login/submit", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				form[0] = URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
			}
			byte[] reply = "{\"success\":0,\"errno\":1,\"message\":\"wrong\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		String backend = System.getProperty("gcwds.server");
		System.setProperty("gcwds.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.et_mobile)).setText("13300000601");
			((EditText) login.findViewById(R.id.et_password)).setText("123456");
			login.findViewById(R.id.button_login).performClick();
			Ui.waitUntil("the login form", () -> form[0] != null);
		} finally {
			System.setProperty("gcwds.server", backend);
			server.stop(0);
		}
		assertTrue(form[0], ("&" + form[0] + "&").contains("&password=fEqNCco3Yq9h5ZUglD3CZJT4lBs=&"));
		assertTrue(form[0], ("&" + form[0] + "&").contains("&mobile=13300000601&"));
	}
}
