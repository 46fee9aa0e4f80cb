/*
 * Converts coins to score from a dialog. It reads the text in the dialog's first input, rejects
 * anything that is not a positive whole number, and posts the number as num to
 * property/coins/to/score. When the request finishes, the server's description is toasted and the
 * activity reloads the score.
 */
package app.score;

import android.content.DialogInterface;

import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;
import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;
import chat.service.HttpClient;
import com.alibaba.fastjson.JSONObject;

public class CoinsToScoreDialogListener implements MessageDialog.OnDialogButtonListener {

    public final ScoreGetActivity activity;

    public CoinsToScoreDialogListener(ScoreGetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(final MessageDialog dialog, int index) {
        if (index == DialogInterface.BUTTON_NEGATIVE) return;
        String input = dialog.getInputText(0);
        // Empty input returns without a toast.
        if (AppUtils.isEmpty(input)) return;
        // Input that is no whole number within int range counts as 0 and gets the toast below.
        int count;
        try {
            count = Integer.valueOf(input);
        } catch (NumberFormatException e) {
            count = 0;
        }
        // count rejects 0, negatives and unparsable text, and isNumeric is also applied to the raw
        // text. For example, "12" passes as 12, while "0" and "-3" fail count < 1.
        if (count < 1 || !AppUtils.isNumeric(input)) {
            ToastUtil.showToast("输入有误");
            return;
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse result,
                                         DKRequest request, int status, String desc) {
                // Runs on success and on failure alike, so the user always sees desc and a fresh
                // score.
                ToastUtil.showToast(desc);
                activity.refreshScore();
            }
        };
        JSONObject params = new JSONObject();
        params.put("num", count);
        HttpClient.request("property/coins/to/score", params, true, callback);
    }
}
