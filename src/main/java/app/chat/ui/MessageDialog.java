/*
 * A custom alert dialog with four layouts chosen by mode: a plain message, one input, two inputs,
 * or a list of choice buttons. The constructors only store their arguments. Views are looked up
 * and configured in onCreate, so fields such as firstInput or choiceButtons stay null until the
 * dialog has been shown. The static show methods build the dialog on the top activity and post
 * show() to its UI thread, returning before it is displayed. Button clicks return through
 * DialogButtonListener and ChoiceClickListener to the OnDialogButtonListener.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenix.norbezo.R;

import chat.service.ActivityNavigator;

public class MessageDialog extends Dialog {

    public interface OnDialogButtonListener {
        /**
         * button1 回调 -2，button2 回调 -1，选择按钮回调其序号
         *
         * @param dialog 对话框对象
         * @param which  选择
         */
        void onButtonClick(MessageDialog dialog, int which);
    }

    public final String message;
    /**
     * Values 0 to 3 select a layout in onCreate; any other value matches no branch and leaves the
     * optional views at their layout defaults.
     */
    public final int mode;
    public String[] choices;//模式三时选择按钮的文字
    public TextView titleView;//标题
    public TextView messageView;//文字提示
    public Button cancelButton;
    public Button confirmButton;
    public OnDialogButtonListener listener;//消息框监听
    public String title;
    public EditText firstInput;//输入框
    public EditText secondInput;//输入框
    public LinearLayout choiceLayout;//选择按钮布局
    public Button[] choiceButtons;//按钮数组
    public LinearLayout inputLayout;//输入框布局
    public boolean persistent;//为 true 时点击按钮不关闭对话框

    /**
     * 模式 0-消息框
     * 模式 1-带输入框的提示框
     * 模式 2-带有两个输入框的提示框
     * 模式 3-有多个按钮的选择框
     */
    @SuppressLint("ResourceType")
    public MessageDialog(Context context, String title, String message, int mode, OnDialogButtonListener listener) {
        super(context);
        this.mode = mode;
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    //默认是单按钮
    @SuppressLint("ResourceType")
    public MessageDialog(Context context, String title, String message, OnDialogButtonListener listener) {
        super(context);
        this.mode = 0;
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    //Choice
    @SuppressLint("ResourceType")
    public MessageDialog(Context context, String title, String message, String[] choices, OnDialogButtonListener listener) {
        super(context);
        this.mode = 3;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.choices = choices;
    }

    /**
     * Builds the dialog on the calling thread and posts show() to the top activity's UI thread.
     * Its views are not set until it shows, so getInputText should wait for a button callback.
     */
    public static MessageDialog showDialog(final String title, final String message, final int mode, final OnDialogButtonListener listener) {
        final MessageDialog dialog = new MessageDialog(ActivityNavigator.getInstance().getTopActivity(), title, message, mode, listener);
        ActivityNavigator.getInstance().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }

    /**
     * Same flow as showDialog, with mode 0.
     */
    public static MessageDialog showMessageDialog(final String title, final String message, final OnDialogButtonListener listener) {
        final MessageDialog dialog = new MessageDialog(ActivityNavigator.getInstance().getTopActivity(), title, message, listener);
        ActivityNavigator.getInstance().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }

    /**
     * Same flow, with mode 3 and the given choice texts.
     */
    public static MessageDialog showChoiceDialog(final String title, final String message, final String[] choices, final OnDialogButtonListener listener) {
        final MessageDialog dialog = new MessageDialog(ActivityNavigator.getInstance().getTopActivity(), title, message, choices, listener);
        ActivityNavigator.getInstance().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }

    /**
     * Index 0 reads the first input and any other index reads the second. This only works after
     * onCreate, since both fields are null before then.
     */
    public String getInputText(int i) {
        if (i == 0) {
            return firstInput.getText().toString();
        } else {
            return secondInput.getText().toString();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);//将写好的布局文件设置进去
        // The dialog width is 80% of the display width; a 1080-pixel-wide display, for example,
        // gives an 864-pixel dialog.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        params.width = (int) (outSize.x * 0.8);//设置屏幕的0.8
        getWindow().setAttributes(params);
        titleView = findViewById(R.id.alert_title);
        messageView = findViewById(R.id.alert_message);
        cancelButton = findViewById(R.id.button1);
        confirmButton = findViewById(R.id.button2);
        firstInput = findViewById(R.id.nameS);
        secondInput = findViewById(R.id.etBirthday);
        choiceLayout = findViewById(R.id.choiceLayout);
        inputLayout = findViewById(R.id.input_layout);
        if (mode == 0) {
            firstInput.setVisibility(View.GONE);
            secondInput.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.GONE);
        }
        if (mode == 1) {
            firstInput.setVisibility(View.VISIBLE);
            secondInput.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.GONE);
        }
        if (mode == 2) {
            firstInput.setVisibility(View.VISIBLE);
            secondInput.setVisibility(View.VISIBLE);
            choiceLayout.setVisibility(View.GONE);
        }
        // Choice mode hides the confirm button and the whole input layout, leaving only cancel and
        // the generated choice buttons.
        if (mode == 3) {
            choiceLayout.setVisibility(View.VISIBLE);
            firstInput.setVisibility(View.GONE);
            secondInput.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
        int backgroundColor = Color.parseColor("#11000000");
        // A null array is replaced so that in modes without choices the loop below simply adds no
        // buttons.
        if (choices == null) {
            choices = new String[0];
        }
        choiceButtons = new Button[choices.length];
        int i = 0;
        for (String choice : choices) {
            Button b = new Button(getContext());
            b.setText(choice);
            // The tag is the button's index, which ChoiceClickListener passes on as which; the
            // third choice, for example, reports 2.
            b.setTag(i);
            b.setTextSize(14f);//字体大小
            b.setAllCaps(false);//取消大写
            b.setBackground(base.util.ViewUtil.createRoundDrawable(getContext(), DensityUtil.dpToPx(4), backgroundColor));
            b.setOnClickListener(new ChoiceClickListener(this));
            choiceButtons[i] = b;
            // The button has layout params only once addView gives it some, which is why the
            // margin is set after the button is added.
            choiceLayout.addView(b);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) b.getLayoutParams();
            lp.bottomMargin = DensityUtil.dpToPx(8);
            b.setLayoutParams(lp);
            i++;
        }
        firstInput.setBackground(base.util.ViewUtil.createRoundDrawable(getContext(), DensityUtil.dpToPx(4), backgroundColor));
        secondInput.setBackground(base.util.ViewUtil.createRoundDrawable(getContext(), DensityUtil.dpToPx(4), backgroundColor));

        // An empty title falls back to a fixed default heading, which is also written back into
        // the title field.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            title = "温馨提示";
            titleView.setText(title);
        }
        // An empty message hides the message view entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Each button gets its own listener instance, and both report to the same dialog.
        confirmButton.setOnClickListener(new DialogButtonListener(this));
        cancelButton.setOnClickListener(new DialogButtonListener(this));
    }
}
