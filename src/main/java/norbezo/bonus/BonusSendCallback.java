/*
 * Sends a bonus once the user confirms the send dialog. It reads type and target from
 * BonusSendActivity's static fields and the remark from the activity, posts them to bonus/send,
 * and on any reply re-enables the buttons, shows the reply's message and closes the screen. A
 * success status also triggers a refresh of the user's own info.
 */
package norbezo.bonus;

import android.app.AlertDialog;

import com.valbenix.norbezo.activity.bonus.BonusSendActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import chat.service.HttpClient;
import chat.service.UserManager;
import app.chat.ui.MessageDialog;

public class BonusSendCallback implements MessageDialog.OnDialogButtonListener {

    public final int total, number;
    public final BonusSendActivity activity;

    public BonusSendCallback(BonusSendActivity activity, int total, int number) {
        this.activity = activity;
        this.total = total;
        this.number = number;
    }

    @Override
    public void onButtonClick(final MessageDialog dialog, int which) {
        // Only the negative button cancels; any other button sends.
        if(which == AlertDialog.BUTTON_NEGATIVE){ return;}
        // The confirm button stays disabled until the reply arrives, so a second tap cannot send
        // the bonus twice.
        dialog.confirmButton.setClickable(false);
        dialog.confirmButton.setEnabled(false);
        int type = BonusSendActivity.bonusType;
        long target = BonusSendActivity.targetId;
        String remark = activity.remarkEdit.getText().toString();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(final DKResponse response, DKRequest request, final int status, final String err) {
                // View changes are posted to the UI thread, and the screen is finished for success
                // and failure alike, with err shown as a toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.confirmButton.setClickable(true);
                        ToastUtil.showToast(err);
                        activity.sendButton.setEnabled(true);
                        dialog.confirmButton.setEnabled(true);
                        activity.finish();
                    }
                });
                // Status 0 counts as success and refreshes the user's own info; the refresh
                // callback ignores its result.
                if(status == 0) {
					 UserManager.getInstance().fetchMyInfo(new UserCallback() {
						 @Override
						 public void onComplete(DKUser user, int statusCode, String errMsg) {

						 }
					 });
                }
            }
        };
        JSONObject params = new JSONObject();
        // an empty remark falls back to the default greeting
        String title = remark.equalsIgnoreCase("") ? "恭喜发财,大吉大利!" : remark;
        params.put("total", total);
        // The same target id goes into both tid and pid.
        params.put("tid", target);
        params.put("pid", target);
        params.put("number", number);
        // The type value comes from BonusSendActivity.bonusType, which the chat screen sets to 2
        // in groups and 1 in private chats.
        params.put("type", type);
        params.put("title", title);
        HttpClient.request("bonus/send", params, false, callback);
    }
}
