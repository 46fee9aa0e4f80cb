/*
 * Chat input bar that switches between keyboard, voice, emoji and more-panel modes and edits the
 * text field. initView inflates view_input, finds the toggles, buttons and panels, and gives this
 * bar to a separate listener object for each control; those listeners, together with a
 * keyboard-visibility watcher on the global layout, drive the modes. mode holds the current one,
 * with 0 meaning none is open. onBackspace reads inputText, which this class does not write, to
 * delete a trailing mention or bracketed emoji code in one step.
 */
package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.ui.DensityUtil;
import app.chat.ui.KeyboardLayoutListener;
import app.chat.ui.KeyboardUtils;

import app.chat.view.CaptureButtonListener;
import app.chat.view.BonusButtonListener;
import app.chat.view.ChatInputActions;
import app.chat.view.EmojiInputListener;
import app.chat.view.EmojiToggleListener;
import app.chat.view.GiftButtonListener;
import app.chat.view.MoreToggleListener;
import app.chat.view.KeyboardVisibilityListener;
import app.chat.view.InputKeyListener;
import app.chat.view.AlbumButtonListener;
import app.chat.view.VoiceToggleListener;
import app.chat.view.MentionTextWatcher;
import app.chat.view.VoiceInviteButtonListener;
import app.chat.view.VoiceTouchListener;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.DKUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputBar extends ConstraintLayout {

    public static final String TAG = InputBar.class.getSimpleName();

    static {
        // 预先换算常用尺寸（结果未保存）
        DensityUtil.dpToPx(50.0F);
        DensityUtil.dpToPx(100.0F);
        DensityUtil.dpToPx(200.0F);
    }

    /**
     * mode also takes 0, meaning no panel is open; resetInputMode both tests and sets that value.
     */
    public static int MODE_KEYBOARD = 1;
    public static int MODE_VOICE = 2;
    public static int MODE_EMOJI = 3;
    public static int MODE_MORE = 4;
    public InputBar.InputListener listener;
    public InputBar self = null;
    public ImageButton emojiToggle;
    public ImageButton voiceToggle;
    public ImageButton moreToggle;
    public EditText inputEditText;
    public Button albumButton;
    public Button captureButton;
    public Button giftButton;
    public Button bonusButton;
    public Button voiceInviteButton;
    public Button voiceButton;

    public ConstraintLayout rootLayout;
    public LinearLayout morePanel;
    public FaceManageView facePanel;
    public String inputText;
    /**
     * Kept in insertion order; onBackspace only ever checks and removes the last entry.
     */
    public List<DKUser> mentionedUsers;
    public int mode;
    public boolean isCancelling;
    public float touchStartY;

    /**
     * Returns at once when mode is already 0. Otherwise it hides both panels, drops focus, hides
     * the keyboard, and puts the voice toggle back to its audio icon with its toggleButtonState
     * tag set to false.
     */
    public void resetInputMode() {
        if (this.mode == 0) {
            return;
        }
        this.facePanel.setVisibility(View.GONE);
        this.morePanel.setVisibility(View.GONE);
        this.inputEditText.clearFocus();
        KeyboardUtils.hideKeyboard(this.inputEditText);
        this.voiceToggle.setImageResource(R.drawable.btn_toolbar_audio_bg);
        voiceToggle.setTag(com.valbenix.norbezo.R.id.toggleButtonState, false);
        this.mode = 0;
    }

    /**
     * Shows the text field in place of the voice button and hides both panels before asking the
     * input method to show. It then casts listener to ChatInputActions to scroll that activity's
     * messages, so listener must be a ChatInputActions here.
     */
    public void showKeyboard() {
        this.inputEditText.setVisibility(View.VISIBLE);
        this.voiceButton.setVisibility(View.GONE);
        this.inputEditText.requestFocus();
        this.facePanel.setVisibility(View.GONE);
        this.morePanel.setVisibility(View.GONE);
        // Goes through the shared KeyboardUtils.inputMethodManager with flags 0.
        KeyboardUtils.inputMethodManager.showSoftInput(this.inputEditText, 0);

        ((ChatInputActions) this.listener).activity.scrollToBottom();

        this.mode = MODE_KEYBOARD;
    }

    /**
     * Declares no methods; code that needs the activity casts listener to ChatInputActions.
     */
    public interface InputListener {
    }

    /**
     * Deletes from the end in order of priority: the last mentioned user's trailing mention, then
     * a trailing bracketed code, otherwise one character. The checks run on inputText, while
     * single-character deletes act on the EditText's editable.
     */
    public void onBackspace() {
        if (this.inputText == null) {
            return;
        }

        // Mention users
        if (this.mentionedUsers != null && this.mentionedUsers.size() > 0) {
            DKUser lastMentionedUser = this.mentionedUsers.get(this.mentionedUsers.size() - 1);
            DKUserInfo lastMentionedUserInfo = lastMentionedUser.getInfo();

            // A mention is "@" + nickname + a space. Example: nickname x and text "hi @x " give
            // last = 3, and 3 + 3 equals the length 6, so the text becomes "hi " and x leaves
            // mentionedUsers.
            String lastMentionedCode = "@" + lastMentionedUserInfo.getNickName() + " ";
            // 查找最后一个被@用户的表达式
            int last = this.inputText.lastIndexOf(lastMentionedCode);
            if (last != -1 && last + lastMentionedCode.length() == this.inputText.length()) {
                String text  = this.inputText.substring(0, last);
                this.inputEditText.setText(text);
                this.mentionedUsers.remove(this.mentionedUsers.get(this.mentionedUsers.size() - 1));
                return;
            }
        }
        // Emoji
        String regex = "\\[.*?\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(this.inputText);
        if (!m.find()) {
            // 无表情，一般删除
            if (this.inputText.length() >= 1) {
                Editable edit = this.inputEditText.getEditableText();//获取EditText的文字
                edit.delete(edit.length() - 1, edit.length());//删除最后的字符
            }
            return ;
        }

        // 扫描整个字符串，找到最后一个成对的自定义表情
        int posStart = m.start();
        int posEnd = m.end();
        while (m.find()) {
            posStart = m.start();
            posEnd = m.end();
        }

        // A code is removed whole only when it ends exactly at the end of inputText. "a[x]"
        // becomes "a", while in "a[x]b" the match ends at 4 of 5, so only "b" is deleted.
        if (posStart >= 0 && posEnd == this.inputText.length()) {
            // 必须是最后一个字符
            this.inputEditText.setText(this.inputText.substring(0, posStart));
            this.inputEditText.setSelection(this.inputText.length());
        } else {
            // 一般删除
            if (this.inputText.length() >= 1) {
                Editable edit = this.inputEditText.getEditableText();//获取EditText的文字
                edit.delete(edit.length() - 1, edit.length());//删除最后的字符
            }
        }
    }

    /**
     * Each constructor calls this once. All three toggles start with their toggleButtonState tag
     * false. albumButton is bound to R.id.emojiButton, captureButton to mediaButton, giftButton to
     * cameraButton, bonusButton to locationButton and voiceInviteButton to sendButton; each view's
     * listener follows the field it is stored in.
     */
    public void initView() {
            ViewGroup.inflate(getContext(), R.layout.view_input, this);
            this.self = this;

            this.emojiToggle = findViewById(R.id.btnEmoji);
            this.voiceToggle = findViewById(R.id.btnVoiceList);
            this.moreToggle = findViewById(R.id.btnShowMore);
            this.emojiToggle.setTag(com.valbenix.norbezo.R.id.toggleButtonState, false);
            this.voiceToggle.setTag(com.valbenix.norbezo.R.id.toggleButtonState, false);
            this.moreToggle.setTag(com.valbenix.norbezo.R.id.toggleButtonState, false);

            this.inputEditText = findViewById(R.id.messageBox);
            this.albumButton = findViewById(R.id.emojiButton);
            this.captureButton = findViewById(R.id.mediaButton);
            this.giftButton = findViewById(R.id.cameraButton);
            this.bonusButton = findViewById(R.id.locationButton);
            this.voiceInviteButton = findViewById(R.id.sendButton);
            this.voiceButton = findViewById(R.id.voiceButton);

            this.rootLayout = findViewById(R.id.inputBar);

            this.morePanel = findViewById(R.id.bottomLLayout);
            this.facePanel = findViewById(R.id.faceManageView);
            this.mentionedUsers = new ArrayList<>();
            this.facePanel.listener = new EmojiInputListener(this);

            this.albumButton.setOnClickListener(new AlbumButtonListener(this));
            this.captureButton.setOnClickListener(new CaptureButtonListener(this));
            this.giftButton.setOnClickListener(new GiftButtonListener(this) );
            this.bonusButton.setOnClickListener(new BonusButtonListener(this));
            this.voiceInviteButton.setOnClickListener(new VoiceInviteButtonListener(this));
            this.emojiToggle.setOnClickListener(new EmojiToggleListener(this));
            this.voiceToggle.setOnClickListener(new VoiceToggleListener(this));
            this.moreToggle.setOnClickListener(new MoreToggleListener(this));
            this.inputEditText.setOnKeyListener(new InputKeyListener(this));
            this.inputEditText.addTextChangedListener(new MentionTextWatcher(this));

            // 监听软键盘的显示与隐藏
            KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener(this);
            // KeyboardLayoutListener watches this bar's global layout changes and reports them to
            // keyboardListener.
            getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, keyboardListener));

            this.voiceButton.setOnTouchListener(new VoiceTouchListener(this));
    }

    public InputBar(Context context) {
        super(context);
        this.initView();
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public InputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }
}
