package com.velnotra.megumi;

import static org.junit.Assert.assertTrue;

import com.sony.csx.sagent.client.ooy_manager.OoyStandIn;
import com.sony.csx.sagent.client.ooy_manager.weather.api.KyodoLocation;
import com.sony.csx.sagent.util.common.ServiceNoticeItem;
import com.velnotra.megumi.app.ui.EventManualView;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;

import org.junit.Test;

import java.util.Collections;

/** Job 6: the start reads the service's notices; the talk button listens, and "weather today" gets the forecast said. */
public class VoiceAgentTest extends AppTestSupport {

	@Test
	public void noticesAreReadThenTheTalkButtonGetsTheWeather() {
		EarlierRun.stored(d -> d.settingFlagInfo().setFlag("flag_tutorial_end", true));
		OoyStandIn.NOTICES.add(new ServiceNoticeItem(7, "メンテナンス:明日の朝に行います"));
		OoyStandIn.NOTICES.add(new ServiceNoticeItem(8, "イベント:新しいお題が始まります"));
		OoyStandIn.FORECASTS.put(KyodoLocation.TOKYO.getPointCode() + "/TODAY", "晴れ");
		VelnotraMegumiMainActivity a = launch();
		VelnotraMegumiMainView view = find(a.getWindow().getDecorView(), VelnotraMegumiMainView.class);
		runUntil(() -> Collections.frequency(spoken(), "お知らせが届いているよ。") == 2
				&& OoyStandIn.LOGS.contains("READ_SERVICE_NOTICE 8"));
		assertTrue(OoyStandIn.LOGS.contains("READ_SERVICE_NOTICE 7"));

		// the monthly event's introduction and begin scenario follow: the user reads them through
		runUntil(() -> find(a.getWindow().getDecorView(), EventManualView.class) != null);
		runUntil(() -> !MainScreenTestSupport.tapThroughEvent(a)
				&& view.mScriptStatus == VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NON);

		OoyStandIn.MICROPHONE.add("weather_today");
		a.findViewById(R.id.btn_spot).performClick();
		runUntil(() -> spoken().contains("東京の今日の天気は晴れです。"));
	}
}
