/*
 * Holds the input method service and the keyboard visibility flag that KeyboardLayoutListener
 * reads and updates.
 */
package app.chat.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valbenix.norbezo.DKApplication;

/**
 * 键盘工具类
 *
 */
public class KeyboardUtils {
    public interface KeyboardCallback {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    public static final InputMethodManager inputMethodManager;
    public static boolean keyboardVisible;

    static {
        // The static block runs on first use of the class, so DKApplication's instance must
        // already exist at that point.
        Context context = DKApplication.getInstance();
        context.getSharedPreferences("NorbeZo", Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        keyboardVisible = false;
    }

    ///////// - 公共方法

    public static void hideKeyboard(EditText editText) {
        // Hides the keyboard through the window the EditText is attached to; flags 0 sets no
        // special conditions for hiding.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
