/*
 * Base for every chat message row. The constructor finds the shared row views, wires taps on the
 * body, avatar, nickname and resend icon, then calls resetViews so a subclass can inflate its own
 * content into contentContainer. bind then fills sender info, send status and time, applies a
 * mirrored left or right layout, and installs the long-press menu. Subclasses override resetViews
 * and bind and call super first; they override onClick for body taps. The listeners keep this
 * holder rather than a message, so they act on whichever message was bound last.
 */
package app.chat.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;

import app.chat.ui.AppUtils;
import app.chat.ui.DensityUtil;
import app.chat.ui.FileImageLoader;
import chat.service.UserManager;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ChatActivity activity;
    public ImageView avatar;
    public ImageView errorIcon;
    public ProgressBar sendingProgress;
    public ImageView resendIcon;
    public TextView timeText;
    public ImageView bubbleTail;
    public ConstraintLayout contentContainer;
    public ConstraintLayout rowLayout;
    public ConstraintLayout bodyLayout;
    public CardView avatarCard;
    public TextView nicknameText;
    public TextView roleText;
    public TextView levelText;

    /**
     * sender and message are set in bind and read by the listeners created in the constructor when
     * they fire.
     */
    public DKUser sender;
    /**
     * Assigned by subclasses in resetViews; this class never sets it, but bind's subclasses and
     * updateBonusState rely on it being set.
     */
    public View contentView;
    public DKMessage message;

    public MessageViewHolder(View view) {
        super(view);
        // The row root must be a ConstraintLayout and its context must be the ChatActivity, or
        // these casts throw.
        ConstraintLayout root = (ConstraintLayout) view;
        activity = (ChatActivity) root.getContext();
        avatarCard = root.findViewById(R.id.avatar_card);
        avatar = root.findViewById(R.id.avatar_view);
        rowLayout = root.findViewById(R.id.row_layout);
        bubbleTail = root.findViewById(R.id.bubble_tail);
        timeText = root.findViewById(R.id.time_text);
        errorIcon = root.findViewById(R.id.error_icon);
        sendingProgress = root.findViewById(R.id.sending_progress);
        // resendIcon is found under the done_icon id. Its taps go to ResendListener, and
        // updateSendStatus shows it only for status 3.
        resendIcon = root.findViewById(R.id.done_icon);
        roleText = root.findViewById(R.id.role_text);
        levelText = root.findViewById(R.id.level_text);
        nicknameText = root.findViewById(R.id.nickname_text);
        contentContainer = root.findViewById(R.id.content_container);
        bodyLayout = root.findViewById(R.id.body_layout);
        // Body taps go to onClick, which is empty here and overridden by rows that have a tap
        // action.
        bodyLayout.setOnClickListener(this);
        avatarCard.setOnClickListener(new UserInfoClickListener(this));
        nicknameText.setOnClickListener(new UserInfoClickListener(this));
        resendIcon.setOnClickListener(new ResendListener(this));

        // resetViews runs inside the base constructor, before subclass field initialisers. A
        // subclass field declared with an initialiser, even = null, would therefore overwrite
        // whatever its resetViews assigned.
        resetViews();
    }

    public void bind(DKMessage dkMessage) {
        // The message is stored before the null check, and a null message returns with the other
        // views left as they were.
        this.message = dkMessage;

        // avoid exception
        if (dkMessage == null) {
            return;
        }

        DKUser peer = UserManager.getInstance().getUser(dkMessage.getFid());
        sender = peer;
        // The grey placeholder is used when the sender is unknown or has no info or avatar path,
        // so a recycled row does not keep the previous avatar.
        if (peer == null || peer.getInfo() == null || peer.getInfo().getAvatar() == null) {
            avatar.setImageResource(R.drawable.avatar_gray_180);
        } else {
            // set avatar image
            String path = peer.fetchInfo().getAvatar();
            FileImageLoader.loadImageFromPath(avatar, path, null);
        }

        // Name, role and level show a sender known with their info; otherwise they are cleared, so
        // a recycled row shows nothing of the sender before.
        if (sender != null && sender.getInfo() != null) {
            nicknameText.setText(sender.getInfo().getNickName());
            roleText.setText(AppUtils.getUserScoreTitle(sender));
            levelText.setText(AppUtils.getUserCharmTitle(sender));

            // Both badges get 6dp rounded backgrounds. roleText shows the score title on the score
            // color, and levelText shows the charm title on the charm color.
            Drawable roleBackground = base.util.ViewUtil.createRoundDrawable(this.itemView.getContext(), DensityUtil.dpToPx(6.0f), AppUtils.getScoreColor(sender));
            Drawable levelBackground = base.util.ViewUtil.createRoundDrawable(this.itemView.getContext(), DensityUtil.dpToPx(6.0f), AppUtils.getCharmColor(sender));
            levelText.setBackground(levelBackground);
            roleText.setBackground(roleBackground);
        } else {
            nicknameText.setText("");
            roleText.setText("");
            levelText.setText("");
            levelText.setBackground(null);
            roleText.setBackground(null);
        }

        // update message send status
        updateSendStatus(dkMessage.getSendStatus());

        // hide error icon
        errorIcon.setVisibility(View.INVISIBLE);

        // set time
        if (dkMessage.getShowTime() == 0) {
            // Only rows with a non-zero showTime show the time. GONE, unlike INVISIBLE, also
            // removes the space the time text would take.
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(base.util.ViewUtil.formatTime(dkMessage.getCtime()));
        }

        // layout depend on message is me or not
        if (dkMessage.getIsSelf() == 1) {
            // own message: avatar at the end, the rest placed before it
            ConstraintSet rowSet = new ConstraintSet();
            // Every horizontal constraint that either branch sets is cleared first. Without this,
            // a recycled row would keep the other side's START or END link, and its views would be
            // pulled both ways.
            rowSet.clone(rowLayout);
            rowSet.clear(avatarCard.getId(), ConstraintSet.START);
            rowSet.clear(avatarCard.getId(), ConstraintSet.END);
            rowSet.clear(nicknameText.getId(), ConstraintSet.START);
            rowSet.clear(nicknameText.getId(), ConstraintSet.END);
            rowSet.clear(roleText.getId(), ConstraintSet.END);
            rowSet.clear(roleText.getId(), ConstraintSet.START);
            rowSet.clear(levelText.getId(), ConstraintSet.END);
            rowSet.clear(levelText.getId(), ConstraintSet.START);
            rowSet.clear(bodyLayout.getId(), ConstraintSet.END);
            rowSet.clear(bodyLayout.getId(), ConstraintSet.START);
            rowSet.clear(errorIcon.getId(), ConstraintSet.END);
            rowSet.clear(errorIcon.getId(), ConstraintSet.START);
            rowSet.clear(sendingProgress.getId(), ConstraintSet.END);
            rowSet.clear(sendingProgress.getId(), ConstraintSet.START);
            rowSet.clear(resendIcon.getId(), ConstraintSet.END);
            rowSet.clear(resendIcon.getId(), ConstraintSet.START);
            // Target id 0 is ConstraintSet.PARENT_ID, so the avatar sits 8dp from the row's end
            // edge. The nickname, role and level chain leftward from it with gaps of 8dp then 4dp,
            // and the error, progress and resend views sit 4dp before the body.
            rowSet.connect(avatarCard.getId(), ConstraintSet.END, 0, ConstraintSet.END, DensityUtil.dpToPx(8.0f));
            rowSet.connect(nicknameText.getId(), ConstraintSet.END, avatarCard.getId(), ConstraintSet.START, DensityUtil.dpToPx(8.0f));
            rowSet.connect(roleText.getId(), ConstraintSet.END, nicknameText.getId(), ConstraintSet.START, DensityUtil.dpToPx(4.0f));
            rowSet.connect(levelText.getId(), ConstraintSet.END, roleText.getId(), ConstraintSet.START, DensityUtil.dpToPx(4.0f));
            rowSet.connect(bodyLayout.getId(), ConstraintSet.END, avatarCard.getId(), ConstraintSet.START, DensityUtil.dpToPx(8.0f));
            rowSet.connect(errorIcon.getId(), ConstraintSet.END, bodyLayout.getId(), ConstraintSet.START, DensityUtil.dpToPx(4.0f));
            rowSet.connect(sendingProgress.getId(), ConstraintSet.END, bodyLayout.getId(), ConstraintSet.START, DensityUtil.dpToPx(4.0f));
            rowSet.connect(resendIcon.getId(), ConstraintSet.END, bodyLayout.getId(), ConstraintSet.START, DensityUtil.dpToPx(4.0f));
            rowSet.applyTo(rowLayout);

            // content margins inside the bubble
            ConstraintSet bodySet = new ConstraintSet();
            bodySet.clone(bodyLayout);
            // Inside the bubble the end margin is the wider one, 16dp against 8dp; the peer branch
            // swaps them.
            bodySet.connect(contentContainer.getId(), ConstraintSet.START, 0, ConstraintSet.START, DensityUtil.dpToPx(8.0f));
            bodySet.connect(contentContainer.getId(), ConstraintSet.END, 0, ConstraintSet.END, DensityUtil.dpToPx(16.0f));
            bodySet.applyTo(bodyLayout);

            // set the bubble drawable
            Drawable tail = FileImageLoader.getTintedDrawable(DKApplication.getInstance(), R.drawable.bubble_tail_right, R.color.colorMessageTrue);
            bubbleTail.setImageDrawable(tail);
        } else {
            // peer message: avatar at the start, the rest placed after it
            ConstraintSet rowSet = new ConstraintSet();
            rowSet.clone(rowLayout);
            rowSet.clear(avatarCard.getId(), ConstraintSet.START);
            rowSet.clear(avatarCard.getId(), ConstraintSet.END);
            rowSet.clear(nicknameText.getId(), ConstraintSet.START);
            rowSet.clear(nicknameText.getId(), ConstraintSet.END);
            rowSet.clear(roleText.getId(), ConstraintSet.END);
            rowSet.clear(roleText.getId(), ConstraintSet.START);
            rowSet.clear(levelText.getId(), ConstraintSet.END);
            rowSet.clear(levelText.getId(), ConstraintSet.START);
            rowSet.clear(bodyLayout.getId(), ConstraintSet.END);
            rowSet.clear(bodyLayout.getId(), ConstraintSet.START);
            rowSet.clear(errorIcon.getId(), ConstraintSet.END);
            rowSet.clear(errorIcon.getId(), ConstraintSet.START);
            rowSet.clear(sendingProgress.getId(), ConstraintSet.END);
            rowSet.clear(sendingProgress.getId(), ConstraintSet.START);
            rowSet.clear(resendIcon.getId(), ConstraintSet.END);
            rowSet.clear(resendIcon.getId(), ConstraintSet.START);
            // This mirrors the own-message branch: the avatar sits 8dp from the row's start edge,
            // and the other views chain rightward from it with the same gaps.
            rowSet.connect(avatarCard.getId(), ConstraintSet.START, 0, ConstraintSet.START, DensityUtil.dpToPx(8.0f));
            rowSet.connect(nicknameText.getId(), ConstraintSet.START, avatarCard.getId(), ConstraintSet.END, DensityUtil.dpToPx(8.0f));
            rowSet.connect(roleText.getId(), ConstraintSet.START, nicknameText.getId(), ConstraintSet.END, DensityUtil.dpToPx(4.0f));
            rowSet.connect(levelText.getId(), ConstraintSet.START, roleText.getId(), ConstraintSet.END, DensityUtil.dpToPx(4.0f));
            rowSet.connect(bodyLayout.getId(), ConstraintSet.START, avatarCard.getId(), ConstraintSet.END, DensityUtil.dpToPx(8.0f));
            rowSet.connect(errorIcon.getId(), ConstraintSet.START, bodyLayout.getId(), ConstraintSet.END, DensityUtil.dpToPx(4.0f));
            rowSet.connect(sendingProgress.getId(), ConstraintSet.START, bodyLayout.getId(), ConstraintSet.END, DensityUtil.dpToPx(4.0f));
            rowSet.connect(resendIcon.getId(), ConstraintSet.START, bodyLayout.getId(), ConstraintSet.END, DensityUtil.dpToPx(4.0f));
            rowSet.applyTo(rowLayout);

            // content margins inside the bubble
            ConstraintSet bodySet = new ConstraintSet();
            bodySet.clone(bodyLayout);
            bodySet.connect(contentContainer.getId(), ConstraintSet.START, 0, ConstraintSet.START, DensityUtil.dpToPx(16.0f));
            bodySet.connect(contentContainer.getId(), ConstraintSet.END, 0, ConstraintSet.END, DensityUtil.dpToPx(8.0f));
            bodySet.applyTo(bodyLayout);

            // Both branches tint their tail with colorMessageTrue; only the drawable's direction
            // differs.
            Drawable tail = FileImageLoader.getTintedDrawable(DKApplication.getInstance(), R.drawable.bubble_tail_left, R.color.colorMessageTrue);
            bubbleTail.setImageDrawable(tail);
        }

        // redraw the row
        itemView.invalidate();

        // The long-press listener is replaced on every bind. It reads message when pressed, so the
        // menu reflects the message bound at that moment.
        bodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PopupMenu menu = new PopupMenu(activity, bodyLayout);

                // Item ids 1, 2 and 3 are the cases MessageMenuListener switches on. The order
                // argument puts recall first, delete second and copy third, whichever items are
                // added.
                if (message.getCtype() == 0) {
                    menu.getMenu().add(1, 3, 3, "复制");
                }

                // ctime is compared in seconds, so a message can be recalled for under 120
                // seconds. For example, ctime 1000 and a current time of 1119 give 119 < 120, so
                // it can be recalled; at 1120 it can no longer be.
                boolean isRecent = System.currentTimeMillis() / 1000 - message.getCtime() < 60 * 2;
                // Own messages of ctype 9, 2 or 5 never get the recall item, however recent they
                // are.
                if (message.getIsSelf() == 1 && message.getCtype() != 9 && message.getCtype() != 2 && message.getCtype() != 5 && isRecent) {
                    menu.getMenu().add(1, 1, 1, "撤回");
                }
                menu.getMenu().add(1, 2, 2, "删除");

                menu.setOnMenuItemClickListener(new MessageMenuListener(MessageViewHolder.this));

                menu.show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Status 0 or 1 shows the spinner, 2 hides both views, 3 shows the resend icon. Any other value
     * leaves the views unchanged. Posted to the UI thread so it can be called from any thread.
     */
    public void updateSendStatus(final int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 1 || status == 0) {
                    sendingProgress.setVisibility(View.VISIBLE);
                    resendIcon.setVisibility(View.INVISIBLE);
                }
                if (status == 2) {
                    sendingProgress.setVisibility(View.INVISIBLE);
                    resendIcon.setVisibility(View.INVISIBLE);
                }
                if (status == 3) {
                    sendingProgress.setVisibility(View.INVISIBLE);
                    resendIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the error and progress views and tints the spinner with colorMessageTrue. The base
     * calls this only from the constructor, not on each bind. Overrides call super first and then
     * inflate into contentContainer.
     */
    public void resetViews() {
        errorIcon.setVisibility(View.INVISIBLE);
        sendingProgress.setVisibility(View.INVISIBLE);
        // set progress color
        sendingProgress.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorMessageTrue), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Empty by default, so body taps do nothing unless a subclass overrides it, as the bonus row
     * does.
     */
    @Override
    public void onClick(View v) {
    }
}
