/*
 * Shows a comment and its replies as one list: row 0 binds the comment, and each later row binds
 * the reply one place before it. Every row inflates item_comment through CommentHolder, whose bind
 * fills author, text, time and counts from the DKComment and from users looked up in UserManager.
 * The click listeners are copied onto each holder only when it is created, so they must be
 * assigned before the list first lays out rows.
 */
package app.chat.core.ui.subject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKUser;

import app.chat.ui.FileImageLoader;
import base.util.ViewUtil;
import chat.service.UserManager;

import java.util.List;

/**
 * CommentDetailActivity's list: the comment first, then its replies. Rows and praise buttons are
 * tagged with their DKComment for the host's listeners.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * A comment or reply (item_comment): author ("A 回复 B" when it answers someone), text, time,
     * praise count and, where shown, its reply count.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        public final TextView nameText, contentText, timeText, praiseText, replyText;

        public CommentHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.comment_avatar);
            nameText = view.findViewById(R.id.comment_name);
            contentText = view.findViewById(R.id.comment_content);
            timeText = view.findViewById(R.id.comment_time);
            praiseText = view.findViewById(R.id.comment_praise);
            replyText = view.findViewById(R.id.comment_replies);
        }

        /**
         * Rows are recycled, so the tags are reset on every bind; the shared listeners only
         * receive the tapped view and read the comment back from its tag.
         */
        public void bind(DKComment comment) {
            itemView.setTag(comment);
            praiseText.setTag(comment);
            replyText.setTag(comment);
            DKUser user = UserManager.getInstance().getUser(comment.getFid());
            // An author unknown to UserManager, or one without info, gets an empty name here and
            // the gray default avatar below.
            String name = user != null && user.fetchInfo() != null ? user.fetchInfo().getNickName() : "";
            // With an assigner of 0 no lookup is made; when the assigner is set but unknown, only
            // the author's name is shown.
            DKUser assigner = comment.getAssigner() != 0 ? UserManager.getInstance().getUser(comment.getAssigner()) : null;
            if (assigner != null && assigner.fetchInfo() != null) {
                name = name + " 回复 " + assigner.fetchInfo().getNickName();
            }
            nameText.setText(name);
            if (user != null && user.fetchInfo() != null) {
                FileImageLoader.loadAvatar(user, avatarView);
            } else {
                avatarView.setImageResource(R.drawable.avatar_gray_180);
            }
            contentText.setText(comment.getContent());
            timeText.setText(ViewUtil.formatTime(comment.getCtime()));
            // For example, a praise count of 3 shows as "赞 3", and 5 replies show as "5条回复".
            praiseText.setText("赞 " + comment.getPraise());
            replyText.setText(comment.getReplyCount() + "条回复");
        }
    }

    /**
     * These fields are read only in onCreateViewHolder, so changing a listener later does not
     * reach holders that already exist.
     */
    public DKComment comment;
    public List<DKComment> replies;
    public View.OnClickListener menuClickListener;
    public View.OnClickListener praiseClickListener;

    public CommentAdapter(DKComment comment, List<DKComment> replies) {
        this.comment = comment;
        this.replies = replies;
    }

    @Override
    public int getItemCount() {
        // There is one row more than there are replies, so 2 replies give 3 rows; replies must not
        // be null.
        return replies.size() + 1;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        CommentHolder holder = new CommentHolder(view);
        view.setOnClickListener(menuClickListener);
        holder.praiseText.setOnClickListener(praiseClickListener);
        // The screen's title counts the replies.
        holder.replyText.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // Position 0 is the comment itself; position 2, for example, binds replies.get(1).
        holder.bind(position == 0 ? comment : replies.get(position - 1));
    }
}
