/*
 * Shows the order filter layout under a navigation bar whose back button closes the screen. No
 * data is loaded here.
 */
package com.valbenix.norbezo.activity.mine;

import android.os.Bundle;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;

public class UserOrdersActivity extends BaseActivity {

    public static final int defaultTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_filter);
        navigationBar = findViewById(R.id.product_navigation);
        navigationBar.backClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        };
    }
}
