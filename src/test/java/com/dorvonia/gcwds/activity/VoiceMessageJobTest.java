package com.dorvonia.gcwds.activity;

import static com.dorvonia.gcwds.activity.ChatScreen.openChat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Peer;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.listener.VoicePlayClickListener;
import com.easemob.util.VoiceRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Map;

/** Voice message: record (press to speak), send, receive and play. */
@RunWith(AppTestRunner.class)
public class VoiceMessageJobTest {

	/** Holds the speak button for ms milliseconds while the microphone gives these bytes. */
	static void speak(ChatActivity chat, byte[] sound, long ms) throws Exception {
		View button = chat.findViewById(R.id.layout_press_to_speak);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_record_container).getVisibility());
		// Robolectric's MediaRecorder records nothing: the file gets what a microphone would give
		VoiceRecorder recorder = ReflectionHelpers.getField(chat, "voiceRecorder");
		try (FileOutputStream out = new FileOutputStream(recorder.getVoiceFilePath())) {
			out.write(sound);
		}
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 10, 0));
		Ui.waitUntil("released", () -> true);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void recordsSendsAndPlays() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Accounts.loggedIn("13700000401");
		Peer bob = new Peer("13700000402", "Bob");
		bob.deliver(CurrentUser.getId(), "Chat", "say something");
		ChatActivity chat = openChat(bob.id, "single");
		Ui.waitUntil("voice mode", () -> chat.findViewById(R.id.layout_press_to_speak).getVisibility() == View.VISIBLE);

		// a tap is too short to send; a microphone that gives nothing means no permission
		speak(chat, new byte[] {1, 2, 3}, 0);
		assertEquals(chat.getString(R.string.the_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
		speak(chat, new byte[0], 1100);
		assertEquals(chat.getString(R.string.recording_without_permission), ShadowToast.getTextOfLatestToast());

		byte[] sound = "#!AMR\nsome voice".getBytes("UTF-8");
		speak(chat, sound, 1100);
		Map<String, Object> voice = bob.waitFor(1);
		assertEquals("VOICE", voice.get("type"));
		Map<String, Object> body = (Map<String, Object>) voice.get("body");
		assertEquals(1, ((Number) body.get("length")).intValue());
		assertArrayEquals(sound, Peer.download((String) body.get("url")));

		// Bob answers with a voice message: it shows its length and an unread mark, and plays on a tap
		String url = bob.upload("#!AMR\nanswer".getBytes("UTF-8"), "answer.amr");
		bob.send(CurrentUser.getId(), "Chat", "VOICE", Map.of("fileName", "answer.amr", "url", url, "length", 3));
		ListView list = chat.findViewById(R.id.lv_content);
		Ui.waitUntil("bob's voice", () -> voiceRow(list) != null);
		View row = voiceRow(list);
		assertEquals("3\"", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread_voice).getVisibility());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// (tapped again while the file is still on its way)
		Ui.waitUntil("playing", () -> VoicePlayClickListener.isPlaying || !row.findViewById(R.id.iv_voice).performClick());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_unread_voice).getVisibility());
		// a new message redraws the list while it plays: the row keeps playing
		bob.deliver(CurrentUser.getId(), "Chat", "did you hear?");
		ImageView icon = voiceRow(list).findViewById(R.id.iv_voice);
		assertTrue(icon.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) icon.getDrawable()).isRunning());
	}

	/** The row of the received voice message on screen. */
	static View voiceRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.iv_unread_voice) != null && row.findViewById(R.id.tv_length) != null
					&& row.findViewById(R.id.msg_status) == null)
				return row;
		}
		return null;
	}
}
