/*
 * Shows the activity_teen layout and has no logic of its own; finish and onStart only call the
 * BaseActivity versions.
 */
package com.valbenix.norbezo.activity.common;

import android.os.Bundle;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;

public class TeenActivity extends BaseActivity {
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_teen);
    }
}
