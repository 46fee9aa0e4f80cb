/*
 * Copies the fragment's current user into its header views on the UI thread. It sets the avatar,
 * nickname and signature, then level, charm, score and coins, with rounded colored backgrounds
 * behind the charm and level labels. Each group is drawn only when its part of the user is
 * present. It reads fragment.user without a null check, which MineFragment performs before
 * posting, and it ends by stopping the pull-to-refresh spinner.
 */
package app.mine;

import android.graphics.drawable.Drawable;

import app.chat.ui.AppUtils;
import app.chat.ui.DensityUtil;
import app.chat.ui.FileImageLoader;

import base.util.ViewUtil;

public class MineUiUpdater implements Runnable {

    public final MineFragment fragment;

    public MineUiUpdater(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FileImageLoader.loadAvatar(fragment.user, fragment.avatar);

        if (fragment.user.fetchInfo() != null) {
            fragment.nicknameText.setText(fragment.user.fetchInfo().getNickName());
            fragment.signatureText.setText(fragment.user.fetchInfo().getSignature());
        }

        if (fragment.user.fetchProperty() != null) {
            fragment.levelText.setText(AppUtils.getUserScoreTitle(fragment.user));
            fragment.charmText.setText(AppUtils.getUserCharmTitle(fragment.user));
            fragment.scoreText.setText("" + fragment.user.fetchProperty().getScore());
            fragment.coinsText.setText("" + fragment.user.fetchProperty().getCoins());

            Drawable charmBackground = ViewUtil.createRoundDrawable(fragment.charmText.getContext(),
                    DensityUtil.dpToPx(6.0F), AppUtils.getCharmColor(fragment.user));
            Drawable scoreBackground = ViewUtil.createRoundDrawable(fragment.levelText.getContext(),
                    DensityUtil.dpToPx(6.0F), AppUtils.getScoreColor(fragment.user));

            fragment.charmText.setBackground(charmBackground);
            fragment.levelText.setBackground(scoreBackground);
        }

        // An admin's level label is overwritten with fixed text after the property block sets it,
        // so this check must stay after that block.
        if (fragment.user.isAdmin()) {
            fragment.levelText.setText("\u7ba1\u7406\u5458");
        }

        // finishRefresh also runs on the cached paint, so a pull spinner can close before the
        // fetch returns.
        fragment.refreshLayout.finishRefresh();
    }
}
