/*
 * Inflates the license layout, lets MenuBaseActivity resize it, and fills its text from one of two
 * string resources chosen by the "license" extra.
 */
package com.velnotra.megumi.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnotra.megumi.R;

/**
 * ライセンス表示画面。ヘルプ画面から extra "license" に "License" か "JSON" を付けて開かれる。
 */
public class HelpLicenseActivity extends MenuBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.help_license, null);
        mainLayoutViewResize(view);
        TextView text = (TextView) view.findViewById(R.id.text_license);
        // The constant comes first, so a missing extra (null) or any value other than "JSON" shows
        // the license text instead.
        if ("JSON".equals(getIntent().getStringExtra("license"))) {
            text.setText(R.string.license_text_json);
        } else {
            text.setText(R.string.license_text_license);
        }
    }
}
