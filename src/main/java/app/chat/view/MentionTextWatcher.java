/*
 * Watches the input text. After each change it stores the full text in the bar's inputText. When a
 * single typed character is '@' in a group chat, it opens SelectUserActivity so members can be
 * chosen. The selection page is set up through static fields before it starts, and a
 * MentionSelectListener holding the actions and the bar is installed to receive the result.
 */
package app.chat.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.chat.InputBar;
import com.valbenix.norbezo.activity.common.SelectUserActivity;

import chat.service.ActivityNavigator;

public class MentionTextWatcher implements TextWatcher {

    public final InputBar inputBar;

    public MentionTextWatcher(InputBar inputBar) {
        super();
        this.inputBar = inputBar;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // inputText mirrors the edit box after every change, and the send paths read this field.
        this.inputBar.inputText = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a one-character insertion is checked, so pasting several characters that contain
        // '@' never opens the picker.
        if (count == 1) {
            // 用户新增了一个字符
            CharSequence chr = s.subSequence(start, start + 1);
            if (TextUtils.equals(chr, "@")) {
                // 该启动@弹窗功能了
                ChatInputActions actions = (ChatInputActions) this.inputBar.listener;
                InputBar bar = this.inputBar.self;
                // Outside a group chat the '@' stays as plain text.
                if (ChatActivity.isGroup) {
                    SelectUserActivity.multiSelect = true;
                    SelectUserActivity.noDoneButton = false;
                    // These statics are shared by every opening of SelectUserActivity, so they
                    // must be set before the start call and persist for later callers unless
                    // overwritten.
                    SelectUserActivity.selectMode = 2L;
                    SelectUserActivity.pageTitle = "@群成员";
                    SelectUserActivity.groupId = ChatActivity.targetId;
                    SelectUserActivity.minCount = 1L;
                    ActivityNavigator.getInstance().startActivity(SelectUserActivity.class, 0, null, false);
                    // selectionListener is assigned after the start call, so the selection page
                    // must not read it before its result is delivered.
                    SelectUserActivity.selectionListener = new MentionSelectListener(actions, bar);
                }
            }
        }
    }
}
