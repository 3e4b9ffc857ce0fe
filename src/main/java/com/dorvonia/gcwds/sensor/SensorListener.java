package com.dorvonia.gcwds.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * @说明 计步传感器监听
 *
 * Turns accelerometer readings into steps. The magnitude of the acceleration (about 9.8 m/s² at
 * rest) is smoothed with a low-pass filter; each peak that rises at least PEAK_THRESHOLD above the
 * valley before it is one step, provided MIN_STEP_INTERVAL has passed since the last step. Each
 * step calls MoveListener.onMove(1).
 */
public class SensorListener implements SensorEventListener {

	/** Smallest rise from valley to peak that counts as a step, in m/s². */
	private static final float PEAK_THRESHOLD = 2.0f;

	/** Shortest time between two steps (at most 4 steps a second), in ns. */
	private static final long MIN_STEP_INTERVAL = 250000000L;

	/** Time constant of the low-pass filter (cut-off about 4 Hz), in seconds. */
	private static final float FILTER_TIME_CONSTANT = 0.04f;

	private Context context;

	private MoveListener moveListener;

	/** Smoothed magnitude, and the time of the reading it came from; 0 before the first one. */
	private float filtered;
	private long lastTimestamp;

	/** Whether the smoothed magnitude was rising at the last reading. */
	private boolean rising;

	/** Lowest smoothed magnitude since the last counted step. */
	private float valley;

	/** Time of the last counted step, 0 before the first. */
	private long lastStepTimestamp;

	public SensorListener(Context context, MoveListener moveListener) {
		this.context = context;
		this.moveListener = moveListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		long timestamp = event.timestamp;

		if (lastTimestamp == 0) {
			filtered = magnitude;
			valley = magnitude;
			lastTimestamp = timestamp;
			return;
		}

		float dt = Math.max(0, (timestamp - lastTimestamp) / 1e9f);
		lastTimestamp = timestamp;
		float alpha = dt / (FILTER_TIME_CONSTANT + dt);
		float previous = filtered;
		filtered = previous + alpha * (magnitude - previous);

		if (filtered > previous) {
			rising = true;
		} else if (filtered < previous) {
			if (rising) {
				// The reading before this one was a peak.
				onPeak(previous, timestamp);
			}
			rising = false;
			valley = Math.min(valley, filtered);
		}
	}

	private void onPeak(float peak, long timestamp) {
		if (peak - valley >= PEAK_THRESHOLD
				&& (lastStepTimestamp == 0 || timestamp - lastStepTimestamp >= MIN_STEP_INTERVAL)) {
			lastStepTimestamp = timestamp;
			// The next step is measured from the valley after this peak.
			valley = peak;
			if (moveListener != null) {
				moveListener.onMove(1);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
