/*
 * Shows a bonus message row in the chat list and claims the bonus when the row is tapped.
 * resetViews inflates the bonus card into the base row's content container. bind fills the title
 * and picks the card look from the bonus read flag. onClick sends the claim request and, on
 * success, marks the message read, saves it and opens the bonus detail screen on the main thread.
 * updateBonusState is the one place that switches the card between its unclaimed and claimed look.
 */
package app.chat.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.bonus.BonusDetailActivity;
import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;
import app.chat.ui.DensityUtil;
import app.chat.ui.MainHandler;
import chat.service.ActivityNavigator;
import chat.service.DatabaseHelper;
import chat.service.HttpClient;

public class BonusMessageViewHolder extends MessageViewHolder {
    public TextView titleText;
    public TextView statusText;
    public TextView labelText;

    public BonusMessageViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        final DKBonus bonus = message.getBonus();
        // A row without bonus data has nothing to claim.
        if (bonus == null) {
            return;
        }
        long id = bonus.getIdx();

        // The body is disabled while the request is in flight, so repeated taps do not send
        // duplicate claims. It is re-enabled on the UI thread whatever the result.
        bodyLayout.setEnabled(false);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, final int code, final String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bodyLayout.setEnabled(true);
                    }
                });

                // A positive code counts as failure and only shows the error text. The message
                // stays unread, so the user can tap again.
                if (code > 0) {
                    ToastUtil.showToast(error);
                    return;
                }

                // Both the message and its bonus are flagged read, but only the message is saved
                // here. The bonus flag is what bind reads to pick the claimed look when the row is
                // rebound.
                message.setIsRead(1);
                DatabaseHelper.getInstance().saveMessage(message);
                message.getBonus().setRead(1);

                MainHandler mainHandler = MainHandler.instance;
                // View changes and the screen start are posted to the main handler because this
                // callback is not assumed to run on the UI thread. BonusDetailActivity takes its
                // id through a static field, which must be set before the start.
                Runnable openDetail = new Runnable() {
                    @Override
                    public void run() {
                        updateBonusState(1);
                        BonusDetailActivity.bonusId = bonus.getIdx();
                        ActivityNavigator.getInstance().startActivity(BonusDetailActivity.class, 0, null, false);
                    }
                };
                mainHandler.handler.post(openDetail);
            }
        };
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("bid", id);
        HttpClient.request("bonus/rob", params, false, callback);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.row_chat_bonus, contentContainer, false);
        contentContainer.addView(contentView);
        titleText = contentView.findViewById(R.id.title_text);
        statusText = contentView.findViewById(R.id.status_text);
        labelText = contentView.findViewById(R.id.label_text);
        TextView ctimeText = contentView.findViewById(R.id.ctime_text);
    }

    @Override
    public void bind(DKMessage dkMessage) {
        super.bind(dkMessage);
        DKBonus bonus = dkMessage.getBonus();
        if (bonus == null) {
            return;
        }
        titleText.setText(bonus.getTitle());
        labelText.setText("神秘值红包");
        // A read value of 1 shows the claimed look, and any other value, 0 included, shows the
        // tap-to-claim look. Both branches set the look, so a recycled row never keeps the
        // previous bonus's state.
        if (bonus.getRead() == 1) {
            updateBonusState(1);
        } else {
            updateBonusState(0);
        }
    }

    /**
     * Mode 1 gives a colorRedLight card with the claimed label; any other mode gives a
     * colorMessageTrue card with the tap-to-claim label. Both looks use an 8dp corner radius.
     */
    public void updateBonusState(int mode) {
        if (mode == 1) {
            Drawable background = base.util.ViewUtil.createCardBackground(activity, DensityUtil.dpToPx(8.0f), R.color.colorRedLight, true);
            contentView.setBackground(background);
            statusText.setText("已领取");
        } else {
            Drawable background = base.util.ViewUtil.createCardBackground(activity, DensityUtil.dpToPx(8.0f), R.color.colorMessageTrue, true);
            contentView.setBackground(background);
            statusText.setText("点击领取");
        }
    }
}
