/*
 * A Runnable that sets one tab badge on MainActivity. It finds the tab's text view by position and
 * shows the count, or hides the view when the count is zero.
 */
package app.chat.ui;

import android.view.View;
import android.widget.TextView;

import com.valbenix.norbezo.activity.root.MainActivity;

import app.common.text.util.StringAppender;

public final class BadgeUpdater implements Runnable {
    public final MainActivity activity;
    public final int position;
    public final int badgeCount;

    public BadgeUpdater(MainActivity mainActivity, int position, int badgeCount) {
        this.activity = mainActivity;
        this.position = position;
        this.badgeCount = badgeCount;
    }

    @Override
    public void run() {
        // position must be a valid index into tabIconTexts. INVISIBLE rather than GONE keeps the
        // badge's layout space while it is hidden.
        TextView textView = (TextView) this.activity.tabIconTexts.get(this.position);
        if (this.badgeCount != 0) {
            textView.setText(StringAppender.builder("").append(this.badgeCount).toString());
            textView.setVisibility(View.VISIBLE);
            return;
        }
        textView.setVisibility(View.INVISIBLE);
    }
}
