/*
 * Stores a finished tutorial, queues two service notices and a Tokyo forecast in OoyStandIn, and
 * launches. It waits until both notices are announced and read. After the monthly event is tapped
 * through, talk() queues lines in OoyStandIn.MICROPHONE and counts the expected words.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;
import com.velnotra.megumi.app.ui.EventManualView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;

import org.junit.Test;

import java.util.Collections;

/**
 * Job 6: the start reads the service's notices; the talk button (showing its word) listens: "weather today"
 * gets the forecast said, free talk she has no answer for her error line, a line with an NG word her NG-word line.
 */
public class VoiceAgentTest extends AppTestSupport {

	@Test
	public void noticesAreReadThenTheTalkButtonGetsWeatherErrorAndNgWordLines() {
		EarlierRun.stored(d -> d.settingFlagInfo().setFlag("flag_tutorial_end", true));
		OoyStandIn.NOTICES.add(new ServiceNoticeItem(7, "メンテナンス:明日の朝に行います"));
		OoyStandIn.NOTICES.add(new ServiceNoticeItem(8, "イベント:新しいお題が始まります"));
		// Keyed by Tokyo's point code and /TODAY, the only forecast the test provides.
		OoyStandIn.FORECASTS.put(KyodoLocation.TOKYO.getPointCode() + "/TODAY", "晴れ");
		VelnotraMegumiMainActivity a = launch();
		VelnotraMegumiMainView view = find(a.getWindow().getDecorView(), VelnotraMegumiMainView.class);
		// Both notices share one announcement line, so two occurrences plus the read log of id 8
		// mean the second notice is handled; id 7 is checked after.
		runUntil(() -> Collections.frequency(spoken(), "お知らせが届いているよ。") == 2
				&& OoyStandIn.LOGS.contains("READ_SERVICE_NOTICE 8"));
		assertTrue(OoyStandIn.LOGS.contains("READ_SERVICE_NOTICE 7"));

		// the monthly event's introduction and begin scenario follow: the user reads them through
		runUntil(() -> find(a.getWindow().getDecorView(), EventManualView.class) != null);
		// Polled until tapThroughEvent finds nothing and no scenario plays, the settle rule of
		// MainScreenTestSupport without its menu-button check.
		runUntil(() -> !MainScreenTestSupport.tapThroughEvent(a)
				&& view.mScriptStatus == VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NON);

		talk(a, "weather_today", "東京の今日の天気は晴れです。");
		assertTrue(visibleTexts(a).contains(a.getString(R.string.main_talk)));

		talk(a, "今日のおやつは何にしようかな", "ごめんね。");
		talk(a, "ばか", "そういうことは言っちゃだめだよ。");
		// Exactly one: the NG-word line must not also bring the error line.
		assertEquals(1, said("ごめんね。"));

		// asked after those played lines, the forecast comes a few frames later (the server's round trip)
		talk(a, "weather_today", "東京の今日の天気は晴れです。");
		assertEquals(2, said("東京の今日の天気は晴れです。"));
	}

	/** The user presses the talk button and says the line; runs until she has said the words and finished. */
	private void talk(VelnotraMegumiMainActivity a, String line, String words) {
		// Counting before and waiting for the count to grow lets a repeated line be seen, as with
		// the second weather request.
		long before = said(words);
		OoyStandIn.MICROPHONE.add(line);
		a.findViewById(R.id.btn_spot).performClick();
		runUntil(() -> said(words) > before);
		run(1500);
	}

	/** How many of her spoken lines hold the words. */
	private static long said(String words) {
		return spoken().stream().filter(s -> s.contains(words)).count();
	}
}
