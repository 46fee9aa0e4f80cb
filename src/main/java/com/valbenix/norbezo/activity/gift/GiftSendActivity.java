/*
 * Sends a chosen gift, in a chosen count, to the user in receiverId within groupId. onCreate
 * disables sending and shows a loading HUD while "gift/gets" loads the gift list. It then picks
 * the first gift if none is selected and turns sending back on. It shows the coin balance from the
 * cached user and shows it again after fetchMyInfo returns. The plus and minus buttons step the
 * count and recompute the total. sendGift limits the count, asks for confirmation and posts
 * "gift/send"; on success it closes this screen and SelectUserActivity. The navigation bar's right
 * button opens a web page.
 */
package com.valbenix.norbezo.activity.gift;

import base.util.ViewUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKBase;
import com.valbenix.norbezo.model.DKGift;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.DKWebActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import app.gift.CoinsTextUpdater;
import app.gift.GiftAdapter;
import app.gift.GiftSelectListener;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import chat.service.ActivityNavigator;
import chat.service.GiftController;
import chat.service.GiftListCallback;
import chat.service.HttpClient;
import chat.service.UserManager;
import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;

import java.util.List;

public class GiftSendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static and read by sendGift, so it must be set before this screen is opened.
     */
    public static long receiverId;
    /**
     * Sent as the "group" parameter of the send request.
     */
    public static long groupId ;
    public static int minibarType;

    public RecyclerView giftList;
    public TextView totalText;
    public TextView coinsText;
    public Button sendButton;
    public EditText countInput;
    public ImageButton plusButton;
    public ImageButton minusButton;


    public GiftAdapter giftAdapter;

    /**
     * Null until the gift list loads; updateTotal, stepCount and sendGift all read its price or
     * name.
     */
    public DKGift selectedGift;

    public void updateTotal(){
        // Non-numeric input leaves both the field and the total unchanged.
        if(!AppUtils.isNumeric(countInput.getText().toString())){
            return ;
        }
        int number = Integer.valueOf(countInput.getText().toString());
        // Writing the parsed number back normalizes the field, so "007" becomes "7".
        countInput.setText(number + "");
        // The total is price times count: price 20 and count 3 show "合计神秘币 60".
        totalText.setText(new StringBuilder("合计神秘币 ").append(selectedGift.getPrice() * number).toString());
    }
    public void stepCount(View view){
        if(!AppUtils.isNumeric(countInput.getText().toString())){
            return;
        }
        //计算
        int number = Integer.valueOf(countInput.getText().toString());
        // The plus button adds one; any other view, here the minus button, subtracts one.
        if(view == plusButton){
            number += 1;
        }else{
            number -= 1;
        }
        // The count cannot fall below 1 here: pressing minus at 1 gives 0, which is dropped
        // without changing the field.
        if(number < 1){
            return;
        }
        countInput.setText(number + "");
        totalText.setText(new StringBuilder("合计神秘币 ").append(selectedGift.getPrice() * number).toString());
    }
    @Override
    public void onClick(View v) {
        //跳转web
        DKWebActivity.url = ViewUtil.getWebBase() + "chat/bonus.html";
        ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
    }

    public static final int DEFAULT_GIFT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_send);
        navigationBar = findViewById(R.id.navigationBar);
        giftList = findViewById(R.id.listView);
        ConstraintLayout statusView = findViewById(R.id.statusView);
        totalText = findViewById(R.id.totalText);
        coinsText = findViewById(R.id.tipText);
        countInput = findViewById(R.id.countInput);
        plusButton = findViewById(R.id.plusButton);
        minusButton = findViewById(R.id.minusButton);
        sendButton = findViewById(R.id.sendButton);

        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        navigationBar.rightClickListener = this;
        navigationBar.setTitle("礼物");
        plusButton.setOnClickListener(this::stepCount);
        minusButton.setOnClickListener(this::stepCount);
        sendButton.setOnClickListener(this::sendGift);

        // The HUD stays up and sending stays off until the gift list arrives, so sendGift cannot
        // run before selectedGift is set.
        ConstraintLayout loadingView = ToastUtil.showHud(false);
        sendButton.setEnabled(false);
        GiftController controller = GiftController.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object object, int status, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.setHudVisible(loadingView, false);
                        // On failure the HUD is hidden and msg is shown, but the send button stays
                        // disabled.
                        if (status != 0) {
                            ToastUtil.showToast(msg);
                            return;
                        }
                        // 加载数据
                        List<DKGift> list = (List<DKGift>)object;
                        GiftSendActivity activity = GiftSendActivity.this;
                        activity.giftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        activity.giftAdapter = new GiftAdapter(list);
                        // Keeps any gift that is already selected; otherwise it takes index 0,
                        // which needs at least one gift in the list.
                        if (selectedGift == null) {
                            selectedGift = (DKGift)list.get(DEFAULT_GIFT_INDEX);
                        }
                        sendButton.setEnabled(true);
                        // Runs after selectedGift is set, because the total reads its price.
                        updateTotal();
                        giftList.setAdapter(activity.giftAdapter);
                        // Set after the adapter is attached to the list.
                        giftAdapter.clickListener = new GiftSelectListener(GiftSendActivity.this);
                    }
                });
            }
        };
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        HttpClient.request("gift/gets", params, false, new GiftListCallback(controller, callback));

        //加载神秘币
        DKUser user = UserManager.getInstance().getCurrentUser();
       // Shows the cached balance at once, before the refresh below.
       runOnUiThread(new CoinsTextUpdater(GiftSendActivity.this, user));
       //加载
        UserManager.getInstance().fetchMyInfo(new UserCallback() {
            @Override
            public void onComplete(DKUser user, int result, String errMsg) {
                // Reads the current user again and does not use the callback's user or result.
                DKUser currentUser = UserManager.getInstance().getCurrentUser();
                runOnUiThread(new CoinsTextUpdater(GiftSendActivity.this, currentUser));
            }
        });
    }

    public void sendGift(View view) {
        //弹窗
        sendButton.setEnabled(false);
        if (!AppUtils.isNumeric(countInput.getText().toString())){
            // Non-numeric input is reset to 1 before parsing.
            countInput.setText("1");
        }
        int number = Integer.valueOf(countInput.getText().toString());
        // The count is clamped to 0..99, so 150 becomes 99 and -3 becomes 0. Unlike stepCount,
        // this path allows 0.
        if (number < 0){
            number = 0;
        }
        if (number > 99){
            number = 99;
        }
        countInput.setText(number + "");
        // Looked up from the users that UserManager holds; the dialog text reads its nickname.
        DKUser receiver = UserManager.getInstance().getUser(receiverId);
        // A copy of the limited count for use inside the dialog listener.
        int sendCount = number;
        String text = new StringBuilder("您将赠送 ").append(selectedGift.getName()).append(" X ").append(number).append("给 ").append(receiver.getInfo().getNickName()).append(",将扣除神秘币 ").append(selectedGift.getPrice() * number).append(",确定这么做?").toString();
        MessageDialog.showMessageDialog("", text, new MessageDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, int index) {
                // The negative button turns sending back on and stops; any other button goes ahead
                // with the send.
                if(index == DialogInterface.BUTTON_NEGATIVE){
                    sendButton.setEnabled(true);
                    return;
                }
                ToastUtil.HudView hud = ToastUtil.showHud("", false);
                // The gift, count, receiver and group are captured when the user confirms.
                DKBase gift = selectedGift;
                long count = sendCount;
                long receiverIdx = receiver.getIdx();
                long group = groupId;
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendButton.setEnabled(true);
                                // Code 0 closes this screen and the user picker and hides the HUD;
                                // any other code shows msg as the HUD title and keeps it visible.
                                if (code == 0) {
                                    //返回
                                    finish();
                                    ActivityNavigator.getInstance().finishActivity(SelectUserActivity.class);
                                    ToastUtil.setHudVisible(hud, false);
                                } else {
                                    hud.setTitle(msg);
                                    ToastUtil.setHudVisible(hud, true);
                                }
                            }
                        });
                    }
                };
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                params.put("gid", gift.getIdx());
                params.put("number", count);
                params.put("tid", receiverIdx);
                params.put("group", group);
                // The current time in seconds, for example 1000 ms becomes 1.
                params.put("time", System.currentTimeMillis() / 1000L);
                HttpClient.request("gift/send", params, false, callback);
            }
        });
    }
}
