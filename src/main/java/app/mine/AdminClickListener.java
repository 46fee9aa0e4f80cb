package app.mine;

import android.view.View;

import com.valbenix.norbezo.activity.admin.UserManageActivity;

import chat.service.ActivityNavigator;

/**
 * Opens the user manage screen; the fragment reference is not used.
 */
public final class AdminClickListener implements View.OnClickListener {
    public final MineFragment fragment;

    public AdminClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Same call shape as SettingClickListener, with a different target screen.
        ActivityNavigator.getInstance().startActivity(UserManageActivity.class, 0,  null, false);
    }
}
