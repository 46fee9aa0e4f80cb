/*
 * A participant tile showing an avatar, a nickname and two badges, one for voice level and one for
 * signal. Badge images are looked up by name from the level passed in, and a level of 0 hides the
 * badge while keeping its space. setSignal reads the level last stored by setSound, so callers set
 * sound before signal.
 */
package com.valbenix.norbezo.activity.liveCall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.RTUserInfo;

import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;

public class RTUserHeadView extends ConstraintLayout {
    public TextView nameView;
    /**
     * Last level given to setSound. It decides whether the signal badge shows.
     */
    public int soundLevel;
    public ImageView volumeIcon;
    public ImageView signalIcon;
    public ImageView avatarView;
    public CardView volumeCard;
    public CardView signalCard;
    public RTUserHeadView(Context context) {
        super(context);
        init();
    }

    public RTUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RTUserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns null until setUserInfo is called. refreshHeads skips tiles in that state.
     */
    public RTUserInfo getUserInfo() {
        return userInfo;
    }

    public RTUserInfo userInfo;

    public void init() {
        inflate(getContext(), R.layout.rt_user_head_view, this);
        nameView = findViewById(R.id.userNameView);
        volumeIcon = findViewById(R.id.volumeIcon);
        signalIcon = findViewById(R.id.signalIcon);
        avatarView = findViewById(R.id.avatarView);
        volumeCard = findViewById(R.id.volumeCard);
        signalCard = findViewById(R.id.signalCard);
    }

    /**
     * Level only picks the drawable, so 3 selects signal_3. The badge hides whenever the stored
     * sound level is 0, whatever level is.
     */
    public void setSignal(int level) {
        if (soundLevel == 0) {
            signalCard.setVisibility(INVISIBLE);
        } else {
            signalCard.setVisibility(VISIBLE);
            int resId = AppUtils.getDrawableId("signal_" + level);
            signalIcon.setImageResource(resId);
        }
    }

    /**
     * For example, level 2 shows volume_2 and level 0 hides the card.
     */
    public void setSound(int level) {
        soundLevel = level;
        if (soundLevel == 0) {
            volumeCard.setVisibility(INVISIBLE);
        } else {
            volumeCard.setVisibility(VISIBLE);
            int resId = AppUtils.getDrawableId("volume_" + level);
            volumeIcon.setImageResource(resId);
        }
    }

    /**
     * userInfo must be non-null. The reference is kept, so later changes to its volume or quality
     * are seen by refreshHeads.
     */
    public void setUserInfo(RTUserInfo userInfo) {
        this.userInfo = userInfo;
        FileImageLoader.loadImageFromPath(avatarView, userInfo.getAvatar(), FileImageLoader.defaultImage);
        nameView.setText(userInfo.getNickName());
    }
}
