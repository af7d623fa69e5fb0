/*
 * Settings menu screen that wires five buttons to one click handler and starts the matching screen
 * for each. The three alarm buttons all open the same multi-alarm screen, told apart only by an
 * integer extra, while language and model change open their own screens. Any id not handled falls
 * through to the base class's onClick.
 */
package com.velnotra.megumi.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnotra.megumi.R;

/**
 * 設定メニュー画面。目覚まし（朝・夜・おでかけ）、言語、機種変更の各画面を開く。
 */
public class SettingMenuActivity extends MenuBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.setting_menu_content, null);
        mainLayoutViewResize(view);
        // Every id listed here needs a case in onClick below, otherwise its taps fall through to
        // super.onClick.
        for (int id : new int[] { R.id.btn_setting_alarm_morning, R.id.btn_setting_alarm_night,
                R.id.btn_setting_alarm_goout, R.id.btn_setting_language,
                R.id.btn_setting_model_change }) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting_alarm_morning:
                openAlarmMenu(0);
                break;
            case R.id.btn_setting_alarm_night:
                openAlarmMenu(1);
                break;
            case R.id.btn_setting_alarm_goout:
                openAlarmMenu(2);
                break;
            case R.id.btn_setting_language:
                startActivity(new Intent(this, LanguageMenuActivity.class));
                break;
            case R.id.btn_setting_model_change:
                startActivity(new Intent(this, ModelChangeMenuActivity.class));
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * 目覚まし設定画面を開く
     * @param alarmType 0: 朝の目覚まし 1: 夜のリマインダー 2: おでかけ
     */
    private void openAlarmMenu(int alarmType) {
        Intent intent = new Intent(this, MultiAlarmMenuActivity.class);
        // The three alarm buttons differ only in this alarm_type value, so 0, 1 and 2 in onClick
        // are the whole distinction passed to MultiAlarmMenuActivity.
        intent.putExtra("alarm_type", alarmType);
        startActivity(intent);
    }
}
