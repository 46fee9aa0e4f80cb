/*
 * Click handler that closes the random-chat activity it was built with by finishing it.
 */
package app.contact.game;

import android.app.Activity;
import android.view.View;

import com.valbenix.norbezo.activity.contact.RandChatActivity;

public final class RandChatCloseListener implements View.OnClickListener {
    public final RandChatActivity activity;

    public RandChatCloseListener(RandChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        activity.finish();
    }
}
