package com.velnotra.megumi.app.ui;

/**
 * デバッグメニュー画面（メイン画面のデバッグボタンから開く）。閉じるボタンだけの画面。
 */
public class PirotMenuActivity extends MenuBaseActivity {
}
