/*
 * Detects the soft keyboard on each global layout of the observed view and reports only changes in
 * its visibility. It uses the process-wide flag KeyboardUtils.keyboardVisible, so repeated layouts
 * in the same state fire nothing.
 */
package app.chat.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘弹起-监听
 *
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final KeyboardUtils.KeyboardCallback callback;

    public KeyboardLayoutListener(View view, KeyboardUtils.KeyboardCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();

        view.getWindowVisibleDisplayFrame(rect);

        int rootHeight = view.getRootView().getHeight();
        // The keyboard height is the part of the root view below the visible window frame.
        // Anything over a third of the root height counts as a keyboard: a root of 1920 with a
        // visible bottom of 1100 gives 820, which is over 640.
        int keyboardHeight = rootHeight - rect.bottom;

        boolean isKeyboardUp = (keyboardHeight > rootHeight / 3);
        if (isKeyboardUp) {
            // Every listener shares this flag, so once one listener has reported a transition, the
            // others do not report it again.
            if (!KeyboardUtils.keyboardVisible) {
                callback.onKeyboardShown(keyboardHeight);
                KeyboardUtils.keyboardVisible = true;
            }
        } else {
            if (KeyboardUtils.keyboardVisible) {
                callback.onKeyboardHidden();
                KeyboardUtils.keyboardVisible = false;
            }
        }
    }
}
