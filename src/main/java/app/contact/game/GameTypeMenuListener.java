/*
 * Stores the chosen item id from a popup menu under DKRandomGameType in preferences, and for ids
 * 0, 1 and 2 first shows a confirmation toast.
 */
package app.contact.game;

import base.util.ViewUtil;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.valbenix.norbezo.activity.contact.RandChatActivity;
import com.valbenix.norbezo.utils.ToastUtil;

public class GameTypeMenuListener implements PopupMenu.OnMenuItemClickListener {

    public GameTypeMenuListener(RandChatActivity activity) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            ToastUtil.showToast("设置成功,以后每次随机将消耗2神秘值");
        }
        if (item.getItemId() == 1) {
            ToastUtil.showToast("设置成功,以后每次随机将消耗4神秘值");
        }
        if (item.getItemId() == 2) {
            ToastUtil.showToast("设置成功,以后每次随机将消耗3神秘值");
        }
        // commit() writes synchronously, and returning false reports the click as not consumed.
        ViewUtil.getEditor().putInt("DKRandomGameType", item.getItemId()).commit();
        return false;
    }
}
