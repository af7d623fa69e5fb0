/*
 * Checks that answering a morning alarm adds today's stamp. After a normal start, the main screen
 * is destroyed and the spoken lines are cleared, and then an intent with alarm extras relaunches
 * it. The voice answer is queued only after the wake-up line, so it answers that call. The top
 * menu's stamp button then opens the card, which must show one stamp, sheet 1 and today's
 * month/day.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;

import org.junit.Test;

import java.util.Calendar;

/**
 * Job 12: waking up to the morning alarm (answered by voice) presses today's stamp; the stamp card,
 * opened from the top menu, shows it.
 */
public class StampCardTest extends MenuTestSupport {

	@Test
	public void morningStampShowsOnTheStampCard() {
		startHome();
		main.pause().stop().destroy();   // the user left the app
		// Clearing keeps earlier lines from satisfying the waits below.
		spoken().clear();

		// Next the morning alarm opens the main screen as AlarmBootActivity starts it.
		Intent alarm = new Intent().putExtra("boot_alarm", true)
				.putExtra("start_boot_type", "start_alarm_boot").putExtra("alarm_dto", 1);
		VelnotraMegumiMainActivity home = launch(alarm);
		runUntil(() -> spoken().contains("朝だよ、起きて！"));
		OoyStandIn.MICROPHONE.add("GOOD_MORNING");   // the user answers the wake-up call
		runUntil(() -> spoken().contains("おはよう。今日の情報、聞いていく？"));

		home.findViewById(R.id.btn_mainmenu).performClick();
		TopMenuActivity top = openStarted(home, TopMenuActivity.class).get();
		top.findViewById(R.id.btn_top_stamp).performClick();
		StampMenuActivity card = openStarted(top, StampMenuActivity.class).get();
		assertEquals("1", ((TextView) card.findViewById(R.id.text_stamp_num)).getText().toString());
		assertEquals("1", ((TextView) card.findViewById(R.id.text_sheet_num)).getText().toString());
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1; 5 March gives 3/5, with no zero padding.
		String today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
		assertTrue(texts(card.findViewById(R.id.stamp_table)).contains(today));
	}
}
