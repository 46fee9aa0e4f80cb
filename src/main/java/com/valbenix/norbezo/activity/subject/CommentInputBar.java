/*
 * Compound input bar that inflates the comment input layout into itself and wires up its send
 * button, face button, face picker and a global layout listener. Host activities set sendListener
 * and the placeholder text, and toggle the bar's visibility.
 */
package com.valbenix.norbezo.activity.subject;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.FaceManageView;

import app.chat.core.ui.subject.FaceSelectListener;
import app.chat.core.ui.subject.FaceButtonListener;
import app.chat.core.ui.subject.CommentSendClickListener;
import app.chat.core.ui.subject.KeyboardVisibilityCallback;
import app.chat.ui.KeyboardLayoutListener;
import app.chat.ui.KeyboardUtils;

public class CommentInputBar extends ConstraintLayout {

    /**
     * Receives the bar and the typed text. The activities in this document check for blank text
     * themselves.
     */
    public interface OnSendListener {
        void onSend(CommentInputBar inputBar, String content);
    }
    
    public Button sendButton;
    public ImageButton faceButton;
    public EditText editText;
    public FaceManageView faceView;
    public OnSendListener sendListener;
    
    public void setPlaceholder(String placeholder) {
        editText.setHint(placeholder);
    }
    
    /**
     * Every constructor calls initView, so the child views exist whichever constructor the layout
     * inflater uses.
     */
    public CommentInputBar(Context context) {
        super(context);
        initView();
    }
    
    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public CommentInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    public void initView() {
        ViewGroup.inflate(getContext(), R.layout.view_comment_input, this);
        // The cast throws ClassCastException if the bar is created with a context that is not an
        // Activity.
        final Activity activity = (Activity)getContext();
        ConstraintLayout layout = findViewById(R.id.input_bar);
        sendButton = findViewById(R.id.send);
        faceButton = findViewById(R.id.face);
        editText = findViewById(R.id.content);
        faceView = findViewById(R.id.face_view);
        
        // Each listener is given the bar itself, so it can reach the bar's public child views.
        faceView.listener = new FaceSelectListener(this);
        faceButton.setOnClickListener(new FaceButtonListener(this));
        sendButton.setOnClickListener(new CommentSendClickListener(this));
        
        KeyboardVisibilityCallback keyboardCallback = new KeyboardVisibilityCallback(this);
        InputMethodManager manager = KeyboardUtils.inputMethodManager;
        // The layout listener is given the bar and keyboardCallback, and it runs on each layout
        // pass of the view tree.
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, keyboardCallback));
    }
}
