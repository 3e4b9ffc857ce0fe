package com.dorvonia.gcwds.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.helper.DateFormatHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The phone of the walking tests: MoveService started as the host does, an accelerometer, and walks. */
public final class Walker {
	private static long time = 1000000000L;
	private static SensorManager sensorManager;
	private static Sensor accelerometer;

	private Walker() {
	}

	/** Creates the MoveService the start asked for, as the host does, on a device with an accelerometer. */
	public static MoveService startMoveService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started == null || !MoveService.class.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("the start did not start MoveService: " + started);
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		return Robolectric.buildService(MoveService.class, started).create().startCommand(0, 1).get();
	}

	/** 50 readings a second for the given time: at rest with a little jitter, or walking 2 steps a second. */
	public static void walk(double seconds, boolean walking) {
		for (int i = 0; i < seconds * 50; i++) {
			time += 20000000L;
			float z = 9.8f + (walking ? (float) (4 * Math.sin(2 * Math.PI * 2 * i / 50.0)) : 0.3f * (i % 2));
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0.2f, 0.1f, z }).setTimestamp(time).build());
		}
	}

	/** Today's steps synced by another phone of the logged-in user. */
	public static void sync(int steps) {
		Accounts.call("walk/sync", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId(),
				"date", DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis()), "steps", String.valueOf(steps));
	}

	/** Today's walk/status reply of the backend stand-in for the logged-in user. */
	public static String status() {
		return Accounts.call("walk/status", "user_id", CurrentUser.getId(), "sid", CurrentUser.getSessionId(),
				"date", DateFormatHelper.formatData("yyyy-MM-dd", System.currentTimeMillis()));
	}
}
