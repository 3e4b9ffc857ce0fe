/*
 * Turns incoming chat messages into system notifications, keeping one notification per
 * conversation whose text shows a running message count, then optionally vibrating and playing a
 * sound. onNewMsg drops silent messages and respects the user's notification setting.
 * sendMessageNotification picks a notification id and count for the group, room or sender and
 * builds the tap intent. showNotification posts the notification, then viberateAndPlayTone applies
 * quiet hours and a two-second throttle. The id maps, message_count and notification_num are
 * shared state on a lazily created singleton, and reset clears them and cancels every posted
 * notification.
 */
package com.dorvonia.gcwds.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.db.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.util.SharedPreferencesUtil;
import com.dorvonia.gcwds.util.SmileUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NotificationLogic {
	private static final String TAG = "NotificationLogic";

	private Ringtone ringtone = null;
	private static NotificationLogic instance = null;
	protected NotificationManager notificationManager = null;
	/**
	 * Maps a notification id to how many messages it has summarized since the last reset; get()
	 * yields 0 for an unknown id.
	 */
	protected SparseIntArray message_count = new SparseIntArray();
	/**
	 * Conversation key to notification id: user_map is keyed by sender id, group_map and room_map
	 * by the message's target id, so each conversation reuses one id.
	 */
	protected HashMap<String, Integer> user_map = new HashMap<String, Integer>();
	protected HashMap<String, Integer> group_map = new HashMap<String, Integer>();
	protected HashMap<String, Integer> room_map = new HashMap<String, Integer>();
	protected SparseIntArray userInviteMap = new SparseIntArray();
	/**
	 * Last notification id handed out; it is incremented before use, so the first id after a reset
	 * is 1.
	 */
	protected int notification_num = 0;
	protected Context appContext = null;
	protected String packageName = null;
	/**
	 * Wall-clock time of the last vibrate or sound, used to allow at most one alert per two
	 * seconds.
	 */
	protected long lastNotifiyTime;
	protected AudioManager audioManager;
	protected Vibrator vibrator;

	private NotificationLogic() {
		appContext = DorvoniaApplication.getInstance();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = appContext.getApplicationInfo().packageName;
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Lazy singleton without locking; the constructor reads the application instance, so that must
	 * exist before the first call.
	 */
	public static NotificationLogic getInstance() {
		if (instance == null) {
			instance = new NotificationLogic();
		}

		return instance;
	}

	/**
	 * Clears the counters before cancelling, so the next message in any conversation starts again
	 * at a count of 1 under a fresh id.
	 */
	public void reset() {
		resetNotificationCount();
		cancelNotificatons();
	}

	void resetNotificationCount() {
		notification_num = 0;
		message_count.clear();
		user_map.clear();
		group_map.clear();
		room_map.clear();
		userInviteMap.clear();
	}

	void cancelNotificatons() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Synchronized so that concurrent message callbacks don't interleave their updates to the id
	 * maps and counters.
	 */
	public synchronized void onNewMsg(EMMessage message) {
		boolean is_slient = EMChatManager.getInstance().isSlientMessage(message);
		if (is_slient) {
			return;
		}

		if (SettingLogic.getInstance().getMsgNotification()) {
			sendMessageNotification(message);
		}
	}

	/**
	 * Pre-increments and returns the same counter that message notifications take their ids from.
	 */
	public int getNextNotificationNum() {
		return ++this.notification_num;
	}

	protected void sendMessageNotification(EMMessage message) {
		String userId = message.getFrom();
		// A message whose sender getUser doesn't return produces no notification.
		User user = UserLogic.getInstance().getUser(userId);
		if (user != null) {
			String title = "";
			int notification_id = 0;
			int msg_count = 0;
			// Each branch either reuses the conversation's id and bumps its count, or allocates
			// the next id with a count of 1. For example, a third message in a known group with id
			// 2 sets message_count[2] to 3.
			if (ChatType.GroupChat == message.getChatType()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
				// If the group isn't found, title stays empty, the id stays 0 and no count is
				// recorded, yet a notification is still posted under id 0.
				if (group != null) {
					title = group.getGroupName();
					if (group_map.containsKey(message.getTo())) {
						notification_id = group_map.get(message.getTo());
						msg_count = message_count.get(notification_id) + 1;
					} else {
						notification_num++;
						msg_count = 1;
						notification_id = notification_num;
						group_map.put(message.getTo(), notification_id);
					}
					message_count.put(notification_id, msg_count);
				}
			} else if (ChatType.ChatRoom == message.getChatType()) {
				EMChatRoom chatRoom = EMChatManager.getInstance().getChatRoom(message.getTo());
				if (chatRoom != null) {
					title = chatRoom.getName();
					if (room_map.containsKey(message.getTo())) {
						notification_id = room_map.get(message.getTo());
						msg_count = message_count.get(notification_id) + 1;
					} else {
						notification_num++;
						msg_count = 1;
						notification_id = notification_num;
						room_map.put(message.getTo(), notification_id);
					}
					message_count.put(notification_id, msg_count);
				}
			} else {
				title = user.getDisplayName();
				if (user_map.containsKey(userId)) {
					notification_id = user_map.get(userId);
					msg_count = message_count.get(notification_id) + 1;
				} else {
					notification_num++;
					msg_count = 1;
					notification_id = notification_num;
					user_map.put(userId, notification_id);
				}
				message_count.put(notification_id, msg_count);
			}

			try {
				String ticker_text = "";
				if (ChatType.GroupChat == message.getChatType()) {
					// Only group messages prefix the sender's name, so the ticker says who spoke;
					// room messages don't.
					ticker_text += user.getDisplayName() + "：";
				}

				switch (message.getType()) {
				case TXT:
					ticker_text += ((TextMessageBody) message.getBody()).getMessage();
					break;
				case IMAGE:
					ticker_text += "[图片]";
					break;
				case VIDEO:
					ticker_text += "[视频]";
					break;
				case LOCATION:
					ticker_text += "[位置]";
					break;
				case VOICE:
					ticker_text += "[声音]";
					break;
				case FILE:
					ticker_text += "[文件]";
					break;
				// Command messages take their text from a "title" attribute, empty if absent;
				// message types not listed add nothing.
				case CMD:
					ticker_text += message.getStringAttribute("title", "");
				}

				appContext.getPackageManager().getLaunchIntentForPackage(packageName);
				Intent intent;
				// Messages from these two sender ids open WebViewActivity with the message's url
				// attribute instead of the chat screen.
				if ("528".equals(userId) || "530".equals(userId)) {
					String url = message.getStringAttribute("url");
					Console.d(TAG, "url is " + url);
					intent = new Intent(appContext, WebViewActivity.class);
					intent.putExtra("bundle_user_Id", userId);
					intent.putExtra("bundle_url", url);
				} else {
					// Relaunches the app with extras naming the chat screen, the chat type and the
					// conversation id: the sender for one-to-one chat, otherwise the group or room
					// id.
					intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
					intent.putExtra("bundle_jump", "ChatActivity");
					if (ChatType.GroupChat == message.getChatType()) {
						intent.putExtra("chat_type", "GroupChat");
					} else if (ChatType.ChatRoom == message.getChatType()) {
						intent.putExtra("chat_type", "chatRoom");
					} else {
						intent.putExtra("chat_type", "single");
					}

					intent.putExtra("your_id", ChatType.Chat == message.getChatType() ? userId : message.getTo());
				}

				ticker_text = SmileUtils.getText(ticker_text);
				String content = ticker_text;
				// Only the body text gets the count prefix; a fifth message reads "[5条] hello"
				// while the ticker stays "hello".
				if (msg_count > 1) {
					content = "[" + msg_count + "条] " + ticker_text;
				}
				showNotification(userId, intent, notification_id, title, ticker_text, content);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
	}

	/**
	 * 显示通知
	 */
	public void showNotification(String userId, Intent intent, int notification_id, CharSequence title, CharSequence ticker_text, CharSequence content) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext).setSmallIcon(appContext.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);

		if (intent != null) {
			// Using the notification id as the request code with FLAG_UPDATE_CURRENT keeps one
			// pending intent per conversation and refreshes its extras on each new message.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
		}

		// Each post advances the shared counter too: after the first conversation takes id 1 and
		// is shown, the next new conversation gets id 3.
		notification_num++;
		// Clearing defaults stops the system adding its own sound or vibration;
		// viberateAndPlayTone handles both.
		mBuilder.setDefaults(0);
		mBuilder.setContentTitle(title);
		mBuilder.setLights(0xff00eeff, 500, 2000);
		mBuilder.setTicker(ticker_text);
		mBuilder.setContentText(content);
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Posting with an existing id replaces that conversation's earlier notification.
		notificationManager.notify(notification_id, notification);

		viberateAndPlayTone(userId);
	}

	/**
	 * 播放音乐及震动
	 * 
	 */
	public void viberateAndPlayTone(String userId) {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// Times are compared as minutes since midnight, e.g. 23:30 is 1410.
		int minuteOfTime = hour * 60 + minute;

		int startTimeValue = SharedPreferencesUtil.getInt("start_time_minute", 23 * 60);
		int endTimeValue = SharedPreferencesUtil.getInt("end_time_minute", 7 * 60);

		// 是否开启防打扰模式
		boolean open_prevent_disturb_mode = SharedPreferencesUtil.getBoolean("open_prevent_disturb", true);
		if (open_prevent_disturb_mode) {
			// When start is later than end, the quiet window wraps past midnight; with the
			// defaults 1380 and 420, 23:00 through 07:00 inclusive is quiet. A window that doesn't
			// wrap excludes its endpoints, and equal values mean no quiet hours.
			if (startTimeValue > endTimeValue) {
				if (minuteOfTime <= endTimeValue || minuteOfTime >= startTimeValue) {
					return;
				}
			} else if (startTimeValue < endTimeValue) {
				if (startTimeValue < minuteOfTime && minuteOfTime < endTimeValue) {
					return;
				}
			}
		}
		SettingLogic model = SettingLogic.getInstance();

		if (System.currentTimeMillis() - lastNotifiyTime < 2000) {
			// received new messages within 2 seconds, skip play ringtone
			return;
		}

		try {
			// The timestamp is set before any alert, so vibration alone also starts the throttle;
			// calls returned during quiet hours never touch it.
			lastNotifiyTime = System.currentTimeMillis();

			// 震动
			if (model.getSettingMsgVibrate()) {
				// Off/on durations in milliseconds: start at once, vibrate 180, pause 80, vibrate
				// 120; -1 means no repeat.
				long[] pattern = new long[] { 0, 180, 80, 120 };
				vibrator.vibrate(pattern, -1);
			}

			// Silent ringer mode suppresses only the sound, not the vibration above.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				if (model.getMsgSound()) {

					// The tone is resolved once from a bundled raw resource and cached; if it
					// can't be resolved nothing plays and the next call tries again.
					if (ringtone == null) {
						Uri notificationUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.em_9511);
						ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
						if (ringtone == null) {
							return;
						}
					}

					// A tone that is still playing is not restarted.
					if (!ringtone.isPlaying()) {
						String vendor = Build.MANUFACTURER;

						ringtone.play();
						// on samsung devices, stop the ringtone after 2s
						// if it is still playing
						if (vendor != null && vendor.toLowerCase(Locale.getDefault()).contains("samsung")) {
							Thread ctlThread = new Thread() {
								public void run() {
									try {
										Thread.sleep(2000);
										if (ringtone.isPlaying()) {
											ringtone.stop();
										}
									} catch (Exception e) {
									}
								}
							};
							ctlThread.run();
						}
					}
				}

			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
