/*
 * Shows the user's invite code and lets them copy it, enter someone else's code or open a help
 * page. onCreate wires the buttons and requests other/invite/info once. Entering a code opens a
 * one-input dialog whose confirm button posts the code to other/invite/input and shows the
 * returned error text as a toast.
 */
package com.valbenix.norbezo.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.DKWebActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.mine.InviteListCallback;
import d.i.a.callback.RequestCallback;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;

public class InviteUserActivity extends BaseActivity {

    public TextView copyButton;
    public TextView inputCodeButton;
    public TextView codeText;
    public RecyclerView recyclerView;

    public JSONArray inviteData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_user);
        navigationBar = findViewById(R.id.product_navigation);
        recyclerView = findViewById(R.id.container);
        copyButton = findViewById(R.id.title_copy);
        inputCodeButton = findViewById(R.id.title_help);
        codeText = findViewById(R.id.title_code);
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        // The help button opens DKWebActivity, which reads its page address from its static url
        // field, so the field is set just before the start.
        navigationBar.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DKWebActivity.url = "http://app.example/chat/invite.html";
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        };
        navigationBar.setRightStyleText("帮助");
        navigationBar.setTitle("邀请码");
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence text = codeText.getText();
                // Copies the code as plain text. The label "norbezo_text_msg" is only the clip's
                // description.
                ClipData clipData = ClipData.newPlainText("norbezo_text_msg", text);
                ClipboardManager manager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                manager.setPrimaryClip(clipData);
                ToastUtil.showToast("复制成功");
            }
        });
        // Opens a dialog with one input field for a code from another user.
        inputCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "提示";
                String message = "粘贴邀请码到输入框";
                int style = 1;
                MessageDialog.OnDialogButtonListener listener = new MessageDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog dialog, int button) {
                        // Only the positive button acts. An empty code is ignored and sends no
                        // request.
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            String code = dialog.firstInput.getText().toString();
                            if (AppUtils.isEmpty(code)) {return;}
                            RequestCallback callback = new RequestCallback() {
                                @Override
                                public void requestCompleted(DKResponse response, DKRequest request, int statusCode, String error) {
                                    // The error string is shown for every outcome, success
                                    // included, so the server's message is the only feedback.
                                    ToastUtil.showToast(error);
                                }
                            };
                            JSONObject params = new JSONObject();
                            params.put("code", code);
                            HttpClient.request("other/invite/input", params, true, callback);
                        }
                    }
                };
                MessageDialog.showDialog(title, message, style, listener);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RequestCallback callback = new InviteListCallback(this);
        JSONObject params = new JSONObject();
        // Loads the invite info once when the screen opens. InviteListCallback receives the
        // result.
        HttpClient.request("other/invite/info", params, true, callback);
    }

    /**
     * A holder that keeps only the row view, with no bound fields.
     */
    public class InviteViewHolder extends RecyclerView.ViewHolder {
        public InviteViewHolder(View itemView) {
            super(itemView);
        }
    }
}
