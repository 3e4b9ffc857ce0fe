package com.dorvonia.gcwds;

import com.dorvonia.gcwds.activity.GuideActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.BackendServer;

/**
 * Robolectric, the app's host here, with the backend stand-in started once per test JVM and the
 * app pointed at it, unless gcwds.server already names one. The stand-in's classes stay outside the
 * sandbox, so tests share its state. Each test starts as a returning user, who has seen the
 * first-run guide; a test of the first start clears that mark.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			if (System.getProperty("gcwds.server") == null)
				System.setProperty("gcwds.server", "http://127.0.0.1:" + BackendServer.start(0).port());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server.").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return ReturningUser.class;
	}

	public static class ReturningUser extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			// No test straddles midnight: steps, syncs and records are kept under today's date.
			LocalDateTime now = LocalDateTime.now();
			long left = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis();
			try {
				if (left < 120000)
					Thread.sleep(left + 1000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			SharedPreferencesHelper.setBoolean(GuideActivity.SHARED_KEY_GUIDE_SHOWN, true);
		}
	}
}
