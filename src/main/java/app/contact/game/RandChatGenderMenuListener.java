/*
 * On click, shows a popup menu anchored to the tapped view with three choices in group 1, item ids
 * 0, 1 and 2, and passes the chosen item to a GameTypeMenuListener for the same activity.
 */
package app.contact.game;

import android.view.View;
import android.widget.PopupMenu;

import com.valbenix.norbezo.activity.contact.RandChatActivity;


public final class RandChatGenderMenuListener implements View.OnClickListener {
    public final RandChatActivity activity;

    public RandChatGenderMenuListener(RandChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenu().add(1, 0, 1, "随机");
        popup.getMenu().add(1, 1, 2, "女");
        popup.getMenu().add(1, 2, 3, "男");
        popup.show();
        popup.setOnMenuItemClickListener(new GameTypeMenuListener(activity));
    }
}
