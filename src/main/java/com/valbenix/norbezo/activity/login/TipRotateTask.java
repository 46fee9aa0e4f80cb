/*
 * Timer task for LoginActivity that hands each tick to a TipTextUpdater on the UI thread, where
 * the tip view may be changed.
 */
package com.valbenix.norbezo.activity.login;

import java.util.List;
import java.util.TimerTask;

public class TipRotateTask extends TimerTask {
    public final List tips;
    public final LoginActivity activity;

    public TipRotateTask(LoginActivity activity, List tips) {
        this.activity = activity;
        this.tips = tips;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TipTextUpdater(this));
    }
}
