package com.dorvonia.gcwds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvonia.gcwds.activity.GuideActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in Robolectric, its host here: the host opens the launcher screen as a device
 * does, and the screen in front is written to target/start.png: a fresh install, so the first-run
 * guide. With -Dgcwds.login=mobile/password that user (registered first if new) is logged in before
 * the start, as a returning user. Run: mvn test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("gcwds.login");
		if (login != null) {
			String[] user = login.split("/");
			Accounts.register(user[0], user[1], "U" + user[0].substring(7));
			Accounts.logIn(user[0], user[1]);
		} else {
			// each run is a fresh install: the first start shows the guide
			SharedPreferencesHelper.setBoolean(GuideActivity.SHARED_KEY_GUIDE_SHOWN, false);
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorvonia.gcwds");
		Activity front = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		Intent next;
		while ((next = shadowOf(front).getNextStartedActivity()) != null && next.getComponent() != null)
			front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		Ui.waitUntil("the first screen", () -> true);
		View root = front.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + front.getClass().getName() + " -> target/start.png");
	}
}
