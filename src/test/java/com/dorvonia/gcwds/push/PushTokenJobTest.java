package com.dorvonia.gcwds.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.push.xiaomi.XiaoMiPushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** At start, a Huawei phone asks for a push token that PushReceiver gets; a Xiaomi phone registers for push. */
@RunWith(AppTestRunner.class)
public class PushTokenJobTest {

	/** The host as a Huawei phone: the maker is known before the app starts. */
	public static class HuaweiPhone extends BaseApplication {
		@Override
		public void onCreate() {
			ShadowBuild.setManufacturer("HUAWEI");
			super.onCreate();
		}
	}

	/** The host as a Xiaomi phone, with MIUI's push service. */
	public static class XiaomiPhone extends BaseApplication {
		@Override
		public void onCreate() {
			ShadowBuild.setManufacturer("Xiaomi");
			shadowOf(getPackageManager()).addPackage("com.xiaomi.xmsf");
			super.onCreate();
		}
	}

	private static boolean tokenLogged() {
		// PushReceiver logs the token it gets (a debug log: switched on once the start is over).
		Console.setDebug(true);
		ShadowLooper.idleMainLooper();
		return ShadowLog.getLogsForTag("PushReceiver").stream().anyMatch(l -> l.msg.matches("token = [0-9a-f]{32}"));
	}

	private static boolean xiaomiRegistered() {
		return ReflectionHelpers.getField(XiaoMiPushHelper.getInstance(), "registered");
	}

	@Test
	@Config(application = HuaweiPhone.class)
	public void huaweiTokenReachesPushReceiver() {
		assertTrue(tokenLogged());
	}

	@Test
	@Config(application = XiaomiPhone.class)
	public void xiaomiRegisters() {
		assertTrue(xiaomiRegistered());
		assertFalse(tokenLogged());
	}

	@Test
	public void otherMakersAskNoToken() {
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(tokenLogged());
	}
}
