package com.dorvonia.gcwds;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.BackendServer;

/**
 * Robolectric, the app's host here, with the backend stand-in started once per test JVM and the
 * app pointed at it, unless gcwds.server already names one. The stand-in's classes stay outside the
 * sandbox, so tests share its state.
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
}
