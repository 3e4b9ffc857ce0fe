/*
 * Stand-in for the Easemob chat SDK's VoiceRecorder (com.easemob.util), part of the small chat client in
 * stubs/com/easemob: records an AMR voice file with Android's MediaRecorder and, while recording, sends
 * the microphone level (0-9) every 100 ms to the handler as Message.what.
 */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

public class VoiceRecorder {
	/** stopRecoding's result when nothing could be recorded (usually no microphone permission). */
	private static final int NO_RECORDING = -1011;

	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private volatile boolean recording;

	public VoiceRecorder(Handler h) {
		handler = h;
	}

	/** Starts a new recording for a chat with toChatUser; basePath null means the chat voice dir. Returns the file path. */
	public String startRecording(String basePath, String toChatUser, Context c) {
		discardRecording();
		File dir = basePath == null ? PathUtil.getInstance().getVoicePath() : new File(basePath);
		dir.mkdirs();
		file = new File(dir, toChatUser + System.currentTimeMillis() + ".amr");
		final MediaRecorder r = new MediaRecorder();
		recorder = r;
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setAudioChannels(1);
			r.setAudioSamplingRate(8000);
			r.setAudioEncodingBitRate(64);
			r.setOutputFile(file.getAbsolutePath());
			r.prepare();
			r.start();
		} catch (Exception e) {
			r.release();
			recorder = null;
			file.delete();
			throw new IllegalStateException("cannot record: " + e.getMessage(), e);
		}
		recording = true;
		startTime = System.currentTimeMillis();
		new Thread("voice-level") {
			public void run() {
				while (recording && recorder == r) {
					try {
						int level = r.getMaxAmplitude() * 10 / 0x8000;
						if (handler != null) {
							handler.sendEmptyMessage(Math.max(0, Math.min(9, level)));
						}
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		}.start();
		return file.getAbsolutePath();
	}

	/** Stops and throws away the current recording, if any. */
	public void discardRecording() {
		MediaRecorder r = recorder;
		recording = false;
		recorder = null;
		if (r != null) {
			try {
				r.stop();
			} catch (RuntimeException ignored) {
			}
			r.release();
		}
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** Ends the recording; returns its length in whole seconds, or -1011 when nothing was recorded. */
	public int stopRecoding() {
		MediaRecorder r = recorder;
		recording = false;
		recorder = null;
		if (r == null) {
			return 0;
		}
		try {
			r.stop();
		} catch (RuntimeException e) {
			r.release();
			if (file != null) {
				file.delete();
			}
			return NO_RECORDING;
		}
		r.release();
		if (file == null || !file.exists() || file.length() == 0) {
			return NO_RECORDING;
		}
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	/** The recorded file's name; before any recording, a new name for a chat with user. */
	public String getVoiceFileName(String user) {
		return file == null ? user + System.currentTimeMillis() + ".amr" : file.getName();
	}
}
