package com.dorvonia.gcwds.service;

import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.sensor.WalkCounter;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Steps from the accelerometer, counted by MoveService and synced by its timer. */
@RunWith(AppTestRunner.class)
public class StepCountingJobTest {

	@Test
	public void walkingIsCountedAndSynced() {
		Accounts.loggedIn("13500000001");
		Walker.startMoveService();
		// A phone at rest with a little jitter makes no step.
		Walker.walk(2, false);
		assertEquals(0, WalkCounter.getInstance().getCount());
		Walker.walk(5, true);
		assertEquals(10, WalkCounter.getInstance().getCount());
		Ui.waitUntil("steps synced", () -> Walker.status().contains("\"steps\":10,"));
	}
}
