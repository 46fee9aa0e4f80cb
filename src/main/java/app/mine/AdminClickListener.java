package app.mine;

import android.view.View;

import com.valbenix.norbezo.activity.admin.UserManageActivity;

import chat.service.ActivityNavigator;

import java.util.Objects;

/**
 * Opens the user manage screen; the fragment reference is only null-checked.
 */
public final class AdminClickListener implements View.OnClickListener {
    public final MineFragment menu;

    public AdminClickListener(MineFragment menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View it) {
        Objects.requireNonNull(menu);
        // Same call shape as SettingClickListener, with a different target screen.
        ActivityNavigator.getInstance().startActivity(UserManageActivity.class, 0,  null, false);
    }
}
