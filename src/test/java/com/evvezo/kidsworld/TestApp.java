package com.evvezo.kidsworld;

import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.modes.AppTimeManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps static fields from test to test, while the app makes its singletons CommonInformation and
 * AppTimeManager once a process: each test makes them again for its own application, as onCreate would in a
 * fresh process.
 */
public final class TestApp {

	private TestApp() {
	}

	static ChimaApplication freshApp() throws Exception {
		ChimaApplication app = (ChimaApplication) RuntimeEnvironment.getApplication();
		CommonInformation.instance = new CommonInformation(app);
		Field timeManager = AppTimeManager.class.getDeclaredField("instance");
		timeManager.setAccessible(true);
		timeManager.set(null, null);
		AppTimeManager.init(app);
		return app;
	}
}
