/*
 * Sets a weekly morning alarm through the alarm menu, then rings it before and after the EULA is
 * accepted. Before acceptance nothing starts. After it, the scheduled ring, now the snooze, starts
 * AlarmBootActivity with start_snooze_boot, and that activity hands main its boot flag, an elapsed
 * time of 5 and the same alarm_dto. Launching main with that intent must start the alarm music and
 * the wake-up line. The last part plays a long track, stops it with a fade-out, and checks that
 * the completion listener ran on the main looper's thread.
 */
package com.velnotra.megumi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.velnotra.common.SoundPlayer;
import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.AlarmBootActivity;
import com.velnotra.megumi.app.ui.MultiAlarmMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 9: the scheduled alarm reaches AlarmBootReceiver → AlarmBootActivity → the main screen, which plays
 * the alarm scenario with its music; before the EULA is accepted (in its dialog on the help screen) nothing opens.
 * Music stopped with a fade-out ends on the main thread.
 */
public class AlarmRingTest extends SettingsTestSupport {

	private Thread mMusicEndedOn;
	/**
	 * Records the thread that runs the completion callback; the field stays null until the music
	 * ends.
	 */
	private final MediaPlayer.OnCompletionListener mMusicEnded = mp -> mMusicEndedOn = Thread.currentThread();

	@Test
	public void scheduledAlarmOpensMainScreenWithAlarmScenarioOnlyAfterEula() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		launch();
		// Three seconds of scheduler time let the first start settle before the settings are
		// opened.
		run(3000);
		MultiAlarmMenuActivity screen = openFromSettingMenu(R.id.btn_setting_alarm_morning, MultiAlarmMenuActivity.class);
		screen.findViewById(R.id.btn_week_change).performClick();
		AlertDialog week = dialog(screen);
		row(week, 1).findViewById(R.id.alarm_view).performClick();
		// Saving the changed days with OK leaves an alarm scheduled, which ring() fires later.
		ok(week);
		screen.finish();
		run(200);

		// the ring before the EULA was accepted opens nothing
		ring();
		assertNull(shadowOf(app).getNextStartedActivity());

		acceptEula();
		closeApp();   // the user left the app
		spoken().clear();

		// the unseen ring went on to its snooze (5 minutes by default); that ring now goes
		// receiver → AlarmBootActivity → main screen with the snooze alarm start
		ring();
		// The same scheduled-alarm lookup now returns the snooze left by the first, unseen ring.
		Intent boot = shadowOf(app).getNextStartedActivity();
		assertNotNull(boot);
		assertEquals(AlarmBootActivity.class.getName(), boot.getComponent().getClassName());
		assertEquals("start_snooze_boot", boot.getStringExtra("start_boot_type"));
		Intent toMain = bootToMain(boot);
		assertEquals(VelnotraMegumiMainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(toMain.getBooleanExtra("boot_alarm", false));
		assertEquals("start_snooze_boot", toMain.getStringExtra("start_boot_type"));
		assertEquals(5, toMain.getIntExtra("elapsed_time", -1));
		// The different defaults, -1 and -2, make the assert fail if either intent lacks the
		// extra.
		assertEquals(boot.getIntExtra("alarm_dto", -1), toMain.getIntExtra("alarm_dto", -2));

		launch(toMain);
		runUntil(() -> MyApplication.getCommon().m_SPBgm.isSoundPlay());   // the alarm music rings
		runUntil(() -> !spoken().isEmpty());
		assertEquals("朝だよ、起きて！", spoken().get(0));   // the wake-up line of the alarm scenario

		// music faded out ends on the main thread, where its listener runs
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));   // a long piece
		SoundPlayer bgm = MyApplication.getCommon().m_SPBgm;
		bgm.soundPlay(RuntimeEnvironment.getApplication(), "bgm/bgm_asuna03.ogg", 0.8f, mMusicEnded);
		runUntil(bgm::isSoundPlay);
		// true asks for the fade-out stop; the listener runs when the fade-out ends.
		bgm.soundStop(true);   // fades out in about 1 s, then stops
		runUntil(() -> mMusicEndedOn != null);
		assertSame(Looper.getMainLooper().getThread(), mMusicEndedOn);
		assertFalse(bgm.isSoundPlay());
	}

	/** Fires the scheduled alarm as the system would and delivers its broadcast. */
	private void ring() throws Exception {
		// The shadow AlarmManager returns the next scheduled alarm; sending its PendingIntent
		// delivers the broadcast, and 300 ms of scheduler time let the app handle it.
		alarmManager().getNextScheduledAlarm().operation.send();
		run(300);
	}
}
