/*
 * Shows the signed-in user's profile page: it builds the view, wires the menu rows and header
 * buttons to listener classes, and keeps the user data current. refreshUserInfo first paints from
 * the cached current user through MineUiUpdater, then asks the server for fresh data and repaints
 * when that succeeds. It runs at view creation, on every resume, on pull-to-refresh, and when a
 * started activity returns result code 10001. Views and the user are public fields because
 * MineUiUpdater and the listeners read them directly.
 */
package app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import d.i.a.callback.UserCallback;
import d.i.a.fragment.BaseFragment;
import chat.service.ActivityNavigator;
import chat.service.UserManager;

import base.util.ViewUtil;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment {

    public ImageView avatar;
    public TextView nicknameText;
    public TextView signatureText;
    public TextView charmText, levelText, scoreText, coinsText;
    public ConstraintLayout editInfoItem, scoreGetItem, rechargeItem, rankItem, mySubjectsItem, giftLogItem, inviteItem, shareItem;
    public ImageButton adminButton, settingButton;
    public RefreshLayout refreshLayout;
    /**
     * Last user snapshot read from UserManager. MineUiUpdater reads it, so it must be set before
     * an updater is posted.
     */
    public DKUser user;

    public void refreshUserInfo() {
        // Without a login nothing runs, neither the cached paint nor the network fetch.
        if (!ViewUtil.isLoggedIn()) {
            return;
        }

        // Painting the cached user first fills the screen at once while the fetch below is in
        // flight. A null cache skips only this paint.
        this.user = UserManager.getInstance().getCurrentUser();
        if (this.user != null) {
            getActivity().runOnUiThread(new MineUiUpdater(this));
        }

        UserManager.getInstance().fetchMyInfo(new UserCallback() {
            @Override
            public void onComplete(DKUser user, int errCode, String errMsg) {
                // On any nonzero error code the screen keeps what it shows, and the refresh
                // spinner is not stopped here. A fragment detached by then has nothing to redraw.
                if (errCode != 0 || getActivity() == null) {
                    return;
                }

                // The refreshed user is read back from UserManager rather than from the callback
                // argument, so the manager's current user is the source after the fetch.
                MineFragment.this.user = UserManager.getInstance().getCurrentUser();
                // The callback may arrive off the UI thread, so the redraw is posted to it.
                getActivity().runOnUiThread(new MineUiUpdater(MineFragment.this));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code triggers a reload; any other result leaves the screen as it is.
        if (resultCode == 10001) {
            refreshUserInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        nicknameText = view.findViewById(R.id.nicknameText);
        signatureText = view.findViewById(R.id.signatureText);
        // charmText is bound to the view with id balanceText, and MineUiUpdater fills it with the
        // charm title.
        charmText = view.findViewById(R.id.balanceText);
        levelText = view.findViewById(R.id.levelText);
        scoreText = view.findViewById(R.id.scoreText);
        coinsText = view.findViewById(R.id.coinsText);
        avatar = view.findViewById(R.id.avatar);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        adminButton = view.findViewById(R.id.leftButton);
        settingButton = view.findViewById(R.id.rightButton);
        editInfoItem = view.findViewById(R.id.menuItem1);
        scoreGetItem = view.findViewById(R.id.menuItem2);
        rechargeItem = view.findViewById(R.id.menuItem3);
        rankItem = view.findViewById(R.id.menuItem4);
        mySubjectsItem = view.findViewById(R.id.menuItem5);
        giftLogItem = view.findViewById(R.id.menuItem6);
        inviteItem = view.findViewById(R.id.menuItem7);
        shareItem = view.findViewById(R.id.menuItem8);

        // Each menu row gets its own MenuClickListener instance bound to this fragment.
        editInfoItem.setOnClickListener(new MenuClickListener(this));
        scoreGetItem.setOnClickListener(new MenuClickListener(this));
        rechargeItem.setOnClickListener(new MenuClickListener(this));
        rankItem.setOnClickListener(new MenuClickListener(this));
        mySubjectsItem.setOnClickListener(new MenuClickListener(this));
        giftLogItem.setOnClickListener(new MenuClickListener(this));
        inviteItem.setOnClickListener(new MenuClickListener(this));
        shareItem.setOnClickListener(new MenuClickListener(this));

        settingButton.setOnClickListener(new SettingClickListener(this));

        adminButton.setOnClickListener(new AdminClickListener(this));

        // A long press on the edit-profile row opens server selection, but only when the network
        // is reachable.
        editInfoItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ToastUtil.isNetworkAvailable(getActivity())) {
                    ActivityNavigator.chooseServer();
                }

                // Returning false leaves the long press unconsumed, so the row's click listener
                // can also fire when the finger lifts.
                return false;
            }
        });

        // An initial load runs here. onResume also calls refreshUserInfo, so the first showing can
        // fetch twice.
        refreshUserInfo();

        // MineUiUpdater stops the spinner that a pull starts by calling finishRefresh, and that
        // happens only when a paint is posted.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshUserInfo();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

}
