/*
 * Gives Robolectric tests a running app. startHost prepares the server, the device id and media
 * before each test. launch builds the main activity and gives its LAppView renderer a surface, and
 * run, runUntil and step move the looper on and draw one frame per 100 ms. main and mSurface are
 * the state these calls share; each launch replaces both, so frames always go to the newest
 * activity's view. visibleTexts, find and spoken let a test read back what the screen shows and
 * what has been said.
 */
package com.velnotra.megumi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.megumi.app.LAppView;
import com.velnotra.stub.server.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the app as its host would: the stand-in game server is up, the launcher intent starts the main
 * activity, and the test plays the parts of the outside world: the clock (the main looper is idled in
 * 100 ms steps, in pace with the real time in which the app's frame timer and worker threads run), the GL thread (the character view's renderer is
 * called with a GL that draws nothing, since Robolectric runs no GL thread) and media (every sound and
 * video is a short clip). Each test class runs in a JVM of its own (surefire reuseForks=false), since the
 * app keeps its state in statics, as one process does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestSupport {

	/** A GL context that draws nothing: every call returns its type's zero. */
	protected static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> {
				// Void methods also end in null, which the proxy ignores, so drawing calls do
				// nothing.
				Class<?> t = m.getReturnType();
				if (t == boolean.class) return false;
				if (t == int.class) return 0;
				if (t == float.class) return 0f;
				if (t == String.class) return "";
				return null;
			});

	protected ActivityController<VelnotraMegumiMainActivity> main;
	private LAppView mSurface;

	@Before
	public void startHost() {
		GameServer.ensureStarted();
		// A fresh, non-empty ANDROID_ID for each test means any code that reads it, such as
		// IdentifierUtil.getSomeId, takes its system-id branch with a new id.
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		// Robolectric asks this provider about each data source; every one reports a length of 300
		// ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Starts the main activity as the launcher intent does and runs it until the start-up scenario plays. */
	protected VelnotraMegumiMainActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	protected VelnotraMegumiMainActivity launch(Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), VelnotraMegumiMainActivity.class);
		// setup() takes the activity through create, start and resume until it is visible, so the
		// window exists for the search below.
		main = Robolectric.buildActivity(VelnotraMegumiMainActivity.class, intent).setup();
		mSurface = find(main.get().getWindow().getDecorView(), LAppView.class);
		if (mSurface != null) {
			mSurface.getRenderer().onSurfaceCreated(NO_GL, null);
			// 720 by 1280 pixels is the configured 360 by 640 dp at the xhdpi factor of 2.
			mSurface.getRenderer().onSurfaceChanged(NO_GL, 720, 1280);
		}
		return main.get();
	}

	/** Lets the app run for the given time: the main looper in 100 ms steps, one GL frame a step. */
	protected void run(long millis) {
		// One step for each started 100 ms: run(3000) takes 30 steps, and run(150) takes 2.
		for (long t = 0; t < millis; t += 100) {
			step();
		}
	}

	/** Runs the app until the condition holds (at most 60 s of app time). */
	protected void runUntil(BooleanSupplier done) {
		// 600 steps of 100 ms give the 60 s limit. The condition is checked before each step, so
		// one that is already true costs no step.
		for (int i = 0; i < 600; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			step();
		}
		fail("the app did not get there in time");
	}

	private void step() {
		try {
			// The app's frame timer and worker threads run in real time: the looper's clock keeps pace.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Frames stop once the activity is destroyed. Before the first launch main is null, so run
		// then only idles the looper.
		if (mSurface != null && main != null && !main.get().isDestroyed()) {
			mSurface.getRenderer().onDrawFrame(NO_GL);
		}
	}

	/** The texts the screen shows now (a view with no text shows its hint). */
	protected static List<String> visibleTexts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An INVISIBLE or GONE view is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static <T extends View> T find(View v, Class<T> type) {
		// Searches depth first, parents before children. The root itself can match, the first
		// match found wins, and the result is null if nothing matches.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** What the character has said so far (through the voice agent). */
	protected static List<String> spoken() {
		return OoyStandIn.SPOKEN;
	}
}
