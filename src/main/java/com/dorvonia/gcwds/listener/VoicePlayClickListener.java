package com.dorvonia.gcwds.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.MessageAdapter;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.manager.SettingManager;
import com.dorvonia.gcwds.widget.UserToast;

import java.io.File;

/**
 * 语音消息点击播放
 * <p>同一时间只播放一条：点正在播放的那条停止，点另一条先停掉当前的再播放；播放时图标做动画，
 * 收到的语音第一次播放后标记为已听（隐藏未读标志）。听筒/扬声器按设置选择。</p>
 */
public class VoicePlayClickListener implements View.OnClickListener {
	public static final String TAG = "VoicePlayClickListener";

	/** 正在播放的消息id */
	public static String playMsgId;
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private ImageView voiceIconView;
	private ImageView iv_read_status;
	private MessageAdapter adapter;
	private Activity activity;
	private AnimationDrawable voiceAnimation = null;
	private MediaPlayer mediaPlayer = null;

	/**
	 * The conversation id, handler and list view are accepted in the row drivers' call shape; the
	 * rows are redrawn through the adapter.
	 */
	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView iv_read_status,
			MessageAdapter adapter, Activity activity, String username, Handler handler, ListView listView) {
		this.message = message;
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceIconView = v;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			boolean same = message.getMsgId().equals(playMsgId);
			currentPlayListener.stopPlayVoice();
			// 点的是正在播放的那条：只停止
			if (same) {
				return;
			}
		}
		String path = voiceBody.getLocalUrl();
		if (path != null && new File(path).exists()) {
			playVoice(path);
		} else {
			// 收到的语音文件还没下载好
			UserToast.show(R.string.is_download_voice_click_later);
		}
	}

	public void playVoice(String filePath) {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		if (SettingManager.getInstance().getUseSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			// 听筒播放
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			isPlaying = true;
			playMsgId = message.getMsgId();
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();

			// 收到的语音：标记为已听
			if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
				if (iv_read_status != null) {
					iv_read_status.setVisibility(View.INVISIBLE);
				}
				message.setListened(true);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void showAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.anim.chat_voice_receive);
		} else {
			voiceIconView.setImageResource(R.anim.chat_voice_send);
		}
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	public void stopPlayVoice() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.drawable.ic_chat_receive_voice_03);
		} else {
			voiceIconView.setImageResource(R.drawable.ic_chat_send_voice_03);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 恢复听筒模式前的音频模式
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		isPlaying = false;
		playMsgId = null;
		currentPlayListener = null;
		// 重绘各行，让被复用的行也恢复静止图标
		adapter.notifyDataSetChanged();
	}
}
