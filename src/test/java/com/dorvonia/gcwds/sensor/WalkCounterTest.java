package com.dorvonia.gcwds.sensor;

import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.Accounts;
import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.dorvonia.gcwds.db.WalkDao;
import com.dorvonia.gcwds.service.Walker;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rule: the sync reply's total is taken, and steps counted while the request was out are kept. */
@RunWith(AppTestRunner.class)
public class WalkCounterTest {

	private static void steps(WalkCounter counter, int n) {
		for (int i = 0; i < n; i++)
			counter.increase();
	}

	@Test
	public void stepsDuringSyncAreKept() {
		Accounts.loggedIn("13500000011");
		WalkCounter counter = WalkCounter.getInstance();
		steps(counter, 5);
		counter.upload();
		steps(counter, 3);
		Ui.waitUntil("sync reply", () -> new WalkDao().getCount() != 0);
		assertEquals(8, counter.getCount());
		assertEquals(8, new WalkDao().getCount());

		// Another phone already stored more today: that total is taken, plus this phone's new steps.
		Walker.sync(100);
		counter.upload();
		steps(counter, 2);
		Ui.waitUntil("sync reply", () -> new WalkDao().getCount() != 8);
		assertEquals(102, counter.getCount());
		counter.upload();
		Ui.waitUntil("102 stored", () -> Walker.status().contains("\"steps\":102,"));
	}
}
