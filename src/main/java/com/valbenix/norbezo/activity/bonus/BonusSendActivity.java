package com.valbenix.norbezo.activity.bonus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;
import norbezo.bonus.BonusSendCallback;

/**
 * Sends a red packet of score into the current chat: asks for the total and the number of packets,
 * then BonusSendCallback posts it once the confirmation dialog is accepted.
 */
public class BonusSendActivity extends BaseActivity {
    /**
     * Sent as the bonus "type": 2 in a group chat, 1 in a private chat.
     */
    public static int bonusType;
    /**
     * The chat's target id, sent as "tid" and "pid".
     */
    public static long targetId;

    public EditText totalEdit;
    public EditText countEdit;
    public EditText remarkEdit;
    public Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_send);
        navigationBar = findViewById(R.id.navigationBar);
        totalEdit = findViewById(R.id.totalEditText);
        countEdit = findViewById(R.id.countEditText);
        remarkEdit = findViewById(R.id.remarkEdit);
        sendButton = findViewById(R.id.sendButton);

        navigationBar.setTitle("发红包");
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Only the peer can open a private red packet, so it holds one packet.
        if (bonusType == 1) {
            countEdit.setText("1");
            countEdit.setEnabled(false);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Total and count must be numbers with total >= count >= 1; the dialog's confirm button sends.
     */
    public void send() {
        boolean isTotalValid = AppUtils.isNumeric(totalEdit.getText().toString());
        boolean isCountValid = AppUtils.isNumeric(countEdit.getText().toString());
        int total = isTotalValid ? Integer.valueOf(totalEdit.getText().toString()) : 0;
        int count = isCountValid ? Integer.valueOf(countEdit.getText().toString()) : 0;
        if (total < 1 || count < 1 || total < count) {
            ToastUtil.showToast("输入错误");
            return;
        }
        String text = String.format("您将发出红包 共%d神秘值 数量%d个,将扣除神秘值 %d,确定这么做?", total, count, total);
        MessageDialog.showMessageDialog("", text, new BonusSendCallback(this, total, count));
    }
}
