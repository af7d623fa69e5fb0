/*
 * Top menu screen whose five buttons each open a sub-menu with startActivityForResult under one
 * shared request code. When a sub-menu returns RESULT_OK with data, this screen passes that same
 * Intent up as its own result and closes, so its caller receives the sub-menu's result directly.
 * Cancelled or data-less results leave the menu open.
 */
package com.velnotra.megumi.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnotra.megumi.R;

/**
 * トップメニュー画面。ヘルプ・設定・衣装/アイテム・イベント・スタンプの各画面を開く。
 * 開いた画面が結果（playScenarioID / change_costume / open_menu）を返したら、
 * それをそのままメイン画面へ返して閉じる。
 */
public class TopMenuActivity extends MenuBaseActivity {

    /**
     * All sub-menus share this code, so onActivityResult cannot tell which one answered and treats
     * them all alike.
     */
    private static final int REQUEST_SUB_MENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.top_menu_content, null);
        mainLayoutViewResize(view);
        for (int id : new int[] { R.id.btn_top_help, R.id.btn_top_setting, R.id.btn_top_item,
                R.id.btn_top_event, R.id.btn_top_stamp }) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top_help:
                openMenu(HelpMenuActivity.class);
                break;
            case R.id.btn_top_setting:
                openMenu(SettingMenuActivity.class);
                break;
            case R.id.btn_top_item:
                openMenu(ItemMenuActivity.class);
                break;
            case R.id.btn_top_event:
                openMenu(EventMenuActivity.class);
                break;
            case R.id.btn_top_stamp:
                openMenu(StampMenuActivity.class);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void openMenu(Class<?> menu) {
        startActivityForResult(new Intent(this, menu), REQUEST_SUB_MENU);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 結果を返した画面の指示はメイン画面が処理する
        if (requestCode == REQUEST_SUB_MENU && resultCode == RESULT_OK && data != null) {
            // The sub-menu's Intent is forwarded unchanged, with every extra it carried.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
