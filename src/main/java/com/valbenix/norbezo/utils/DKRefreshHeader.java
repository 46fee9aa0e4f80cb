/*
 * Refresh header made of one ProgressBar centered inside the SimpleComponent, shown by the smart
 * refresh layout during a pull.
 */
package com.valbenix.norbezo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header: a spinner.
 */
public class DKRefreshHeader extends SimpleComponent implements RefreshHeader {
    public DKRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // addRule exists only on RelativeLayout's LayoutParams, so CENTER_IN_PARENT works here
        // because this component's LayoutParams resolve to that type.
        params.addRule(CENTER_IN_PARENT);
        addView(new ProgressBar(context), params);
    }
}
