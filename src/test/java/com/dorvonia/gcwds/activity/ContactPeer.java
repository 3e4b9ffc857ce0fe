package com.dorvonia.gcwds.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.EncryptionUtil;
import com.easemob.chat.EMContactManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The other user of the contact jobs: registered at the backend stand-in, driven over the chat relay's HTTP API. */
public final class ContactPeer {
	public final String id;
	public final String sid;
	private final String token;
	private long seq;

	public ContactPeer(String mobile, String nickname) {
		try {
			JSONObject user = new JSONObject(Accounts.register(mobile, "secret1", nickname)).getJSONObject("user");
			id = user.getString("id");
			sid = user.getString("sid");
			token = relay("/chat/login", new JSONObject().put("username", id)
					.put("password", EncryptionUtil.getMD5Str(EncryptionUtil.sha1Base64("secret1")))).getString("token");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers the device's user and logs in as LoginActivity does; once more when the first try was
	 * queued behind the login the app's user loader starts by itself at start (it fails, no one is saved yet).
	 */
	public static void me(String mobile) {
		Accounts.register(mobile, "secret1", "U" + mobile.substring(7));
		try {
			Accounts.logIn(mobile, "secret1");
		} catch (AssertionError e) {
			Accounts.logIn(mobile, "secret1");
		}
	}

	/** Makes this user the device user's friend: the device asks through the chat SDK, this user accepts. */
	public void befriend() throws Exception {
		EMContactManager.getInstance().addContact(id, "hi");
		next("contact_invited");
		contact("accept", CurrentUser.getId(), null);
		Ui.waitUntil("friend saved", () -> UserManager.getInstance().getUser(id, false) != null
				&& "1".equals(UserManager.getInstance().getUser(id, false).relation));
	}

	/** Waits for a condition while the test clock runs on (delayed messages, the next frames). */
	public static void waitFor(String what, BooleanSupplier condition) {
		Ui.waitUntil(what, () -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	/** Long-presses a list row and picks the context menu item with this title. */
	public static void longPress(ListView list, int position, String title) {
		list.setSelection(position);
		waitFor("row shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (title.equals(String.valueOf(((MenuItem) menu.getItemAtPosition(i)).getTitle())))
				menu.performItemClick(null, i, i);
	}

	/** POSTs a JSON body (or GETs when body is null) to the relay as this user. */
	public JSONObject relay(String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gcwds.server") + path).openConnection();
			if (token != null)
				c.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** A contact action (invite, accept, refuse, delete) towards another user. */
	public JSONObject contact(String action, String user, String reason) {
		try {
			return relay("/chat/contacts/" + action, new JSONObject().put("user", user).put("reason", reason));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String contacts() {
		return relay("/chat/contacts", null).optJSONArray("contacts").toString();
	}

	/** Waits for the next event of this type in this user's inbox; returns it. */
	public JSONObject next(String type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			JSONArray events = relay("/chat/poll?after=" + seq + "&wait=1000", null).optJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.optJSONObject(i);
				seq = Math.max(seq, e.optLong("seq"));
				if (type.equals(e.optString("type")))
					return e;
			}
		}
		throw new AssertionError("no " + type + " event for " + id);
	}

	/** Answers the EditTextActivity a screen just started for a result, as a user types the text and saves. */
	public static void edit(Activity from, String text) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.edit_text)).setText(text);
		edit.findViewById(R.id.button_right).performClick();
		shadowOf(from).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Presses OK on the app's alert dialog (DialogBuilder), once it is shown. */
	public static void confirm() {
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
	}
}
