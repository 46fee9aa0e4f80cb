/*
 * Sets the login screen's tip text to one randomly chosen entry of the task's list.
 */
package com.valbenix.norbezo.activity.login;

import java.util.List;

public class TipTextUpdater implements Runnable {
    public final TipRotateTask rotateTask;

    public TipTextUpdater(TipRotateTask rotateTask) {
        this.rotateTask = rotateTask;
    }

    @Override
    public void run() {
        // A value from 0 to 99, taken modulo the list size; with five tips, each index gets 20 of
        // the 100 values.
        int randomNumber = (int) (Math.random() * 100);
        List tips = rotateTask.tips;
        rotateTask.activity.tipText.setText((CharSequence) tips.get(randomNumber % tips.size()));
    }
}
