package com.evvezo.kidsworld;

import android.os.Handler;

import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.listeners.NetworkWorker;
import com.evvezo.kidsworld.modes.AppTimeManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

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

	/**
	 * Waits for the work a registered app starts on its own threads (the first server sync and usage purge, and the
	 * replies they bring), which would otherwise still use the database while the next test makes its app.
	 */
	static void settle(ChimaApplication app) throws Exception {
		Field scheduler = ChimaApplication.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		((ExecutorService) scheduler.get(app)).submit(() -> { }).get(10, TimeUnit.SECONDS);
		if (app.getApiClient() instanceof NetworkWorker) {
			Field handler = NetworkWorker.class.getDeclaredField("handler");
			handler.setAccessible(true);
			CountDownLatch drained = new CountDownLatch(1);
			((Handler) handler.get(app.getApiClient())).post(drained::countDown);
			drained.await(10, TimeUnit.SECONDS);
		}
	}
}
