package com.dorvonia.gcwds;

import static org.junit.Assert.assertTrue;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.manager.LoginManager;
import com.dorvonia.gcwds.util.EncryptionUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test users on the backend stand-in, and logging in as LoginActivity does. */
public final class Accounts {
	private Accounts() {
	}

	/** POSTs a form (or GETs when form is null) to the backend stand-in; returns the body. */
	public static String call(String path, String... form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + "/" + path).openConnection();
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.length; i += 2)
					body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** The last code the stand-in's SMS gateway sent to this number. */
	public static String lastCode(String mobile) {
		Matcher m = Pattern.compile("\"code\":\"?(\\d+)").matcher(call("sms/outbox?mobile=" + mobile));
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** Registers a user (code by SMS, then submit); returns the reply. */
	public static String register(String mobile, String password, String nickname) {
		call("register/sendcode", "mobile", mobile, "retry", "0");
		return call("register/submit", "mobile", mobile, "authcode", lastCode(mobile), "nickname", nickname,
				"team", "", "from", "android", "channel", "0", "password", EncryptionUtil.sha1Base64(password));
	}

	/** Logs in through LoginManager, as LoginActivity does, and waits for the session. */
	public static void logIn(String mobile, String password) {
		final boolean[] done = new boolean[2];
		LoginManager.getInstance().login(mobile, EncryptionUtil.sha1Base64(password), false, new CompleteListener() {
			@Override
			public void onSuccess() {
				done[0] = done[1] = true;
			}

			@Override
			public void onFail(String message) {
				done[0] = true;
			}
		});
		Ui.waitUntil("login", () -> done[0]);
		assertTrue("login failed", done[1] && CurrentUser.isLogin());
	}

	/**
	 * A new user, registered and logged in. The start's own session check may be logging in with the
	 * empty saved account at that moment, and a login asked meanwhile shares its answer: a user tries again.
	 */
	public static void loggedIn(String mobile) {
		register(mobile, "secret1", "U" + mobile.substring(7));
		for (int i = 0;; i++) {
			try {
				logIn(mobile, "secret1");
				return;
			} catch (AssertionError e) {
				if (i == 2)
					throw e;
			}
		}
	}
}
