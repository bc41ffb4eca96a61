/*
 * Shows one of two fixed texts with a matching title, chosen by an int extra on the launching
 * intent.
 */
package com.garrezo.vpn.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrezo.vpn.base.BaseActivity;
import com.unlimited.vpn.proxy.chame.R;

/**
 * The privacy policy, or the terms of service when the extra "type" is 2.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // A missing extra reads as 1, so only an explicit 2 selects the terms; any other value
        // shows the privacy policy.
        boolean terms = getIntent().getIntExtra("type", 1) == 2;
        ((TextView) findViewById(R.id.policy_title)).setText(terms ? R.string.team_services : R.string.policy_tips);
        ((TextView) findViewById(R.id.policy_text)).setText(terms ? R.string.terms_text : R.string.privacy_text);
    }
}
