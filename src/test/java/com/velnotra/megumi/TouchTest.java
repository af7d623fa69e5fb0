/*
 * Taps down the vertical middle of the character view in 20-pixel steps until a tap starts a
 * scenario. The first hit is the head; later hits continue below it until the chest line is said.
 * The mood is checked after each scenario.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnotra.megumi.app.LAppView;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.junit.Test;

/**
 * Job 7: a tap on the character plays the touch scenario of the part tapped (touch.csv): the head
 * counts as the character (Tap_Chara, her mood rises through add_mood_utterance), the chest has its
 * own scenario (her mood falls).
 */
public class TouchTest extends MainScreenTestSupport {

	@Test
	public void tappingHeadThenChestPlaysTheirScenarios() {
		launchSettled();
		LAppView chara = find(a.getWindow().getDecorView(), LAppView.class);
		int mood = PersistentDataManager.getGokigen();

		// the user taps down the middle of the character: the head answers first, then the chest
		float head = tapDownFrom(chara, 0);
		assertEquals("どうしたの？", lastSaid());
		// Compared with the value read before tapping: one above it after the head, back to it
		// after the chest.
		runUntil(() -> idle() && PersistentDataManager.getGokigen() == mood + 1);

		float y = tapDownFrom(chara, head);
		while (lastSaid().equals("どうしたの？")) {	// the body between head and chest counts as her too
			runUntil(this::idle);
			y = tapDownFrom(chara, y);
		}
		assertEquals("ちょっと、どこ触ってるの！", lastSaid());
		runUntil(() -> idle() && PersistentDataManager.getGokigen() == mood);
	}

	/** Taps from below y downwards, 20 px apart, until a tap starts a scenario that speaks; returns that y. */
	private float tapDownFrom(LAppView chara, float y0) {
		float x = chara.getWidth() / 2f;
		// Starts 20 px below y0 so the row just tapped is not tapped again; from y0 0 the first
		// tap is at y 20.
		for (float y = y0 + 20; y < chara.getHeight(); y += 20) {
			int said = spoken().size();
			tap(chara, x, y);
			run(100);
			// A tap that starts a scenario makes idle() false after run(100); waiting for a new
			// spoken line then puts its text in spoken().
			if (!idle()) {
				runUntil(() -> spoken().size() > said);
				return y;
			}
		}
		throw new AssertionError("no tap reached the character");
	}

	private static String lastSaid() {
		return spoken().get(spoken().size() - 1);
	}

	private static void tap(LAppView v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		// Events from obtain are recycled once dispatched.
		down.recycle();
		up.recycle();
	}
}
