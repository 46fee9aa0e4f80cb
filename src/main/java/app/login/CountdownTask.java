/*
 * Timer tick for the resend-code button. Each tick runs on the UI thread, adds one to
 * countdownSeconds and shows the seconds left as 60 minus that count; for example, a count of 1
 * shows 59.
 */
package app.login;

import com.valbenix.norbezo.activity.login.FixPasswordActivity;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final FixPasswordActivity activity;

    public CountdownTask(FixPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.countdownSeconds +=1;
                activity.sendCodeButton.setText(String.format("%d秒重试", 60-
                        activity.countdownSeconds));
                // When the count is exactly 60, for example after sixty ticks from zero, the
                // button becomes clickable again with its original label, and both the timer and
                // the task are cancelled.
                if (activity.countdownSeconds ==60){
                    activity.sendCodeButton.setClickable(true);
                    activity.sendCodeButton.setText("获取验证码");
                    activity.countdownTimer.cancel();
                    activity.countdownTask.cancel();
                }
            }
        });
    }

}
