package com.dorvonia.gcwds.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.StandInProvider;
import com.dorvonia.gcwds.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** Home-screen shortcut on a Samsung device: installed at the first start, not again once the launcher has it. */
@RunWith(AppTestRunner.class)
@Config(application = ShortcutJobTest.SamsungStart.class)
public class ShortcutJobTest {
	static final String LAUNCHER = "com.sec.android.app.launcher";

	/** The launcher's favourites: the titles of the shortcuts on its home screen. */
	public static class Favorites extends StandInProvider {
		private final List<String> titles = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String title : titles)
				if (title.equals(args[0]))
					c.addRow(new Object[] { title, null });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			titles.add(values.getAsString("title"));
			return uri;
		}
	}

	/** The app as the host starts it on a Samsung phone (set up at the first start) whose launcher keeps its favourites in a provider. */
	public static class SamsungStart extends BaseApplication {
		private boolean phone;

		@Override
		public void onCreate() {
			if (!phone)
				setUpPhone();
			super.onCreate();
		}

		private void setUpPhone() {
			phone = true;
			ShadowBuild.setManufacturer("samsung");
			ResolveInfo home = new ResolveInfo();
			home.activityInfo = new ActivityInfo();
			home.activityInfo.packageName = LAUNCHER;
			home.activityInfo.name = LAUNCHER + ".Launcher";
			shadowOf(getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
			Robolectric.setupContentProvider(Favorites.class, LAUNCHER + ".settings");
		}
	}

	static List<Intent> installs(Application app) {
		List<Intent> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				sent.add(i);
		return sent;
	}

	@Test
	public void installedOnceOnSamsung() {
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getString(R.string.app_name);
		List<Intent> installs = installs(app);
		assertEquals(1, installs.size());
		assertEquals(name, installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// another maker's phone gets none
		ShadowBuild.setManufacturer("LGE");
		app.onCreate();
		assertEquals(1, installs(app).size());

		// the launcher has put it on the home screen: the next start finds it there
		ContentValues shortcut = new ContentValues();
		shortcut.put("title", name);
		app.getContentResolver().insert(Uri.parse("content://" + LAUNCHER + ".settings/favorites"), shortcut);
		ShadowBuild.setManufacturer("samsung");
		app.onCreate();
		assertEquals(1, installs(app).size());
	}
}
