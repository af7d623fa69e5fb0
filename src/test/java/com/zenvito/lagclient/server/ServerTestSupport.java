/*
 * Each test here starts GameServer, clears the PersistentDataManager singleton and creates a
 * Robolectric Activity. It also gives the install a random ANDROID_ID, sets up the store and
 * registers the activity with DataAccessManager; the registration is undone in @After. Helpers
 * create a session and hand it to another install; await() polls a Recorder. Each listener
 * subclass below stores its onAccess result code and exposes the protected fields that the tests
 * check.
 */
package com.zenvito.lagclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.velnotra.stub.server.GameServer;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.DummyItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Shared set-up for the data layer's server jobs: the stand-in game server runs, the store is set up
 * and an activity is registered as the app does it, and each call waits (bounded) for its listener
 * while the main looper is idled for the dam thread's round trip. The data layer uses no class of the
 * app, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ServerTestSupport {

	/**
	 * The application context of the activity; newDevice, reinstall and the tests use it.
	 */
	protected Context ctx;
	private Activity mActivity;

	@Before
	public void startDataLayer() throws Exception {
		// Called before every test, so each test can rely on the server being up.
		GameServer.ensureStarted();
		// A test is a new process: the store's static instance starts empty.
		Field f = PersistentDataManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		// The activity is created (through onCreate), so setup and register receive a live
		// activity.
		mActivity = Robolectric.buildActivity(Activity.class).create().get();
		ctx = mActivity.getApplicationContext();
		// A new device id is set before setup, so every test starts as a different device.
		newDevice();
		assertTrue(PersistentDataManager.setup(mActivity));
		// Registration comes after the store is set up; stopDataLayer unregisters the same
		// activity.
		DataAccessManager.register(mActivity);
	}

	@After
	public void stopDataLayer() {
		DataAccessManager.unregister(mActivity);
	}

	/** This install moves to another device id. */
	protected void newDevice() {
		// A random UUID on each call, so two calls never give the same device id.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
	}

	/** The app is installed again on this device: its store and cache files are gone. */
	protected void reinstall() throws Exception {
		// Clears the same "pdm" preferences the store uses and deletes every app file, then lets
		// recover rebuild the store.
		ctx.getSharedPreferences("pdm", Context.MODE_PRIVATE).edit().clear().commit();
		for (String name : ctx.fileList()) {
			ctx.deleteFile(name);
		}
		PersistentDataManager.recover(ctx);
	}

	/** A brand-new session for this install; returns its id. */
	protected String newSession() throws Exception {
		Session l = new Session();
		DataAccessManager.completelyNewSession(l);
		assertEquals(0, await(l));
		// mNewSessionId is filled in by the listener when the session job succeeds.
		return l.mNewSessionId;
	}

	/** Another install of the app that takes over the session (the restore dialog's way). */
	protected void restoreOnAnotherInstall(String sessionId) throws Exception {
		// Order: a new device id, a wiped store, and then forceRestoreFromServer with the old
		// session id.
		newDevice();
		reinstall();
		Session l = new Session();
		DataAccessManager.forceRestoreFromServer(sessionId, l);
		assertEquals(0, await(l));
	}

	/** Waits up to 20 s for the listener's result, idling the main looper meanwhile. */
	protected static int await(Recorder l) throws InterruptedException {
		// A deadline 20 s ahead; after it, fail ends the test with an AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (l.result() == null) {
			if (System.currentTimeMillis() > end) {
				fail("the data layer gave no answer");
			}
			// Idling runs the work queued on the main looper; without it the round trip never
			// completes and the wait times out.
			shadowOf(Looper.getMainLooper()).idle();
			// A 5 ms pause between idles gives the worker thread time to run.
			Thread.sleep(5);
		}
		return l.result();
	}

	/**
	 * null from result() means no answer yet; otherwise it is the result code, where 0 is success.
	 */
	interface Recorder {
		Integer result();
	}

	/**
	 * The listener classes below all record onAccess in r; some also expose protected fields of
	 * their base listener.
	 */
	static final class Session extends DataAccessManager.SessionAccessListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}

	static final class DateTime extends DataAccessManager.ServerDateTimeAccessListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}

	static final class Gokigen extends DataAccessManager.GokigenAccessListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
		boolean isDefault() { return mIsDefault; }
	}

	static final class Event extends DataAccessManager.EventResultListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}

	static final class Word extends DataAccessManager.WordResultListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}

	static final class Gacha extends DataAccessManager.GachaResultListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}

	/**
	 * Exposes mIsDefault, mPinIndex, mFlags and mRestoreStamp for the item tests.
	 */
	static final class Item extends DataAccessManager.ItemResultListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
		boolean isDefault() { return mIsDefault; }
		Integer pinBits() { return mPinIndex; }
		Integer flagBits() { return mFlags; }
		DummyItemInfo stamp() { return mRestoreStamp; }
	}

	/**
	 * Exposes mHasValidCache and mSomeItemSet for the delivery test.
	 */
	static final class Delivery extends DataAccessManager.ItemDeliveryListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
		Boolean hasValidCache() { return mHasValidCache; }
		Boolean someItemSet() { return mSomeItemSet; }
	}

	/**
	 * Records only the result code of consumePin.
	 */
	static final class Pin extends DataAccessManager.PinResultListener implements Recorder {
		Integer r;
		@Override public void onAccess(int result) { r = result; }
		@Override public Integer result() { return r; }
	}
}
