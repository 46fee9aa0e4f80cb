package app.chat.list;

import base.util.ViewUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.model.DKConversation;

import app.contact.game.ContactListAdapter;
import chat.service.ActivityNavigator;
import app.chat.ui.FileImageLoader;

import java.util.List;

/**
 * Row 0 is the search header and rows 1 to n map to conversations.get(row - 1). The list is static
 * so the row click handler can reach it.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static List<DKConversation> conversations;

    public ConversationAdapter(List<DKConversation> conversations2) {
        conversations = conversations2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter

    public int getItemCount() {
        // one extra row for the search header
        int i = conversations.size() + 1;
        return i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter

    public int getItemViewType(int i) {
        if (i == 0) {
            return 0;
        }
        // Row indexes are never negative, so the fallback to super is not reached in practice.
        return i > 0 ? 1 : super.getItemViewType(i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Skips the header row, whose view type is 0.
        if (viewHolder.getItemViewType() != 0) {
            ConversationViewHolder viewHolder2 = (ConversationViewHolder) viewHolder;
            DKConversation conversation = conversations.get(i - 1);
            // Type 0 is a one-to-one chat and type 1 is a group. A one-to-one chat with no user
            // keeps whatever the recycled view showed before.
            if (conversation.getType() == 0 && conversation.getUser() != null) {
                viewHolder2.nameView.setText(conversation.getUser().getInfo().getNickName());
                if (conversation.getUser().isBlack()) {
                    viewHolder2.blackIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.blackIcon.setVisibility(View.INVISIBLE);
                }
                if (conversation.getUser().isAdmin()) {
                    viewHolder2.nameView.setTextColor(viewHolder2.itemView.getContext().getResources().getColor(2131099899));
                } else {
                    viewHolder2.nameView.setTextColor(viewHolder2.itemView.getContext().getResources().getColor(2131099760));
                }
                // The user with idx 2 gets a fixed bundled avatar instead of a loaded one.
                if (conversation.getUser().getIdx() == 2) {
                    viewHolder2.avatarView.setImageResource(2131230870);
                } else {
                    FileImageLoader.loadImageFromPath(viewHolder2.avatarView, conversation.getUser().fetchInfo().getAvatar(), FileImageLoader.defaultAvatar);
                }
            }
            // Group rows always get the placeholder avatar, even when the group itself is missing.
            if (conversation.getType() == 1) {
                if (conversation.getGroup() != null) {
                    viewHolder2.nameView.setText(new StringBuilder("").append(conversation.getGroup().getName()).toString());
                    if (conversation.getGroup().getBlack() == 1) {
                        viewHolder2.blackIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder2.blackIcon.setVisibility(View.INVISIBLE);
                    }
                }
                viewHolder2.avatarView.setImageDrawable(FileImageLoader.placeholderAvatar);
            }
            viewHolder2.timeView.setText(ViewUtil.formatTime(conversation.getUtime()));
            viewHolder2.extraView.setText(conversation.getExtra());
            viewHolder2.atText.setText(conversation.isAssigner() ? "[有人@你]" : "");
            TextView view = viewHolder2.unreadView;
            // The unread count is cast to int. A count of 0 hides the badge instead of showing
            // "0".
            int unread = (int) conversation.getUnread();
            if (unread == 0) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setText("" + unread);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 1 is a conversation row and every other type builds the search header.
        if (i == 1) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131558497, viewGroup, false);
            ConversationViewHolder viewHolder = new ConversationViewHolder(inflate);
            viewHolder.avatarView = (ImageView) inflate.findViewById(R.id.avatar_view);
            viewHolder.blackIcon = (ImageView) inflate.findViewById(R.id.black_icon);
            viewHolder.nameView = (TextView) inflate.findViewById(R.id.name_text);
            viewHolder.extraView = (TextView) inflate.findViewById(R.id.extra_text);
            viewHolder.timeView = (TextView) inflate.findViewById(R.id.time_text);
            viewHolder.unreadView = (TextView) inflate.findViewById(R.id.unread_text);
            viewHolder.atText = (TextView) inflate.findViewById(R.id.at_text);
            return viewHolder;
        }
        View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(2131558510, viewGroup, false);
        ContactListAdapter.ContactHeaderHolder viewHolder2 = new ContactListAdapter.ContactHeaderHolder(inflate2);
        ((ConstraintLayout) inflate2.findViewById(R.id.header_search)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // searchMode 0 is set before the search screen starts, because SearchActivity
                // reads it as a static.
                SearchActivity.searchMode = 0;
                ActivityNavigator.getInstance().startActivity(SearchActivity.class, 0, null, false);
            }
        });
        return viewHolder2;
    }

    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        public TextView atText;
        public ImageView avatarView;
        public ImageView blackIcon;
        public TextView extraView;
        public TextView nameView;
        public TextView timeView;
        public TextView unreadView;

        public ConversationViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position minus 1 skips the header row. The row reads the shared
                    // static list, so it sees whatever adapter last set that list.
                    DKConversation conversation = ConversationAdapter.conversations.get(ConversationViewHolder.this.getAdapterPosition() - 1);
                    long tid;
                    // Both branches use the tid as the target id; the isGroup flag tells
                    // ChatActivity which kind of chat it is.
                    if (conversation.getType() == 1) {
                        tid = conversation.getTid();
                        ChatActivity.targetId = tid;
                    } else {
                        tid = conversation.getTid();
                        ChatActivity.targetId = tid;
                    }
                    ChatActivity.isGroup = conversation.getType() == 1;
                    ActivityNavigator.getInstance().startActivity(ChatActivity.class, 0, null, false);
                }
            });
        }
    }
}
