/*
 * Shows a fixed toast saying the feature is in development on every tap, and does nothing else
 * with the stored activity.
 */
package app.score;

import android.view.View;

import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.utils.ToastUtil;

public final class UnderDevelopmentClickListener implements View.OnClickListener {
    public final RechargeActivity activity;

    @Override
    public final void onClick(View v) {
        ToastUtil.showToast("功能正在开发中..");
    }

    public UnderDevelopmentClickListener(RechargeActivity activity) {
        this.activity = activity;
    }
}
