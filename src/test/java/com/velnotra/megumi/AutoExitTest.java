/*
 * Checks the idle-exit timer. idleFor moves the looper clock directly, one touch comes in between,
 * and frames run so that the timer gets checked.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnotra.common.AutoFinishManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 23: left idle, the app exits with its notice; a touch starts the wait again. */
public class AutoExitTest extends MainScreenTestSupport {

	@Test
	public void idleAppExitsAndTouchPostponesIt() {
		launchSettled();
		// One minute short of the limit, so two such waits pass the limit only if the touch failed
		// to restart the timer.
		Duration almost = Duration.ofMillis(AutoFinishManager.AUTO_FINISH_TIME - 60_000);

		idleFor(almost);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(almost);
		run(3000);	// frames check the timer meanwhile
		assertFalse(a.isFinishing());

		// Two more minutes put the time since the touch one minute past the limit.
		idleFor(Duration.ofMinutes(2));
		runUntil(a::isFinishing);
		assertEquals(a.getString(R.string.auto_finish_toast), ShadowToast.getTextOfLatestToast());
	}

	/** The clock moves on with nobody touching the phone. */
	private void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
