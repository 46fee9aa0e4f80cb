/*
 * Feeds a RecyclerView with a search header row followed by one row per conversation. Position 0
 * is always the header (view type 0), and each later position p shows conversations.get(p - 1), so
 * the item count is the list size plus one. The list lives in a static field that every new
 * adapter overwrites. The row click handler reads that same static list to pick a conversation and
 * open the chat screen with its target id and group flag, while a tap on the header's search
 * control opens the search screen.
 */
package app.chat.list;

import base.util.ViewUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.model.DKConversation;

import app.contact.game.ContactListAdapter;
import chat.service.ActivityNavigator;
import app.chat.ui.FileImageLoader;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance and every row click handler share the list most recently
     * passed to a constructor, and building a new adapter changes what older rows see.
     */
    public static List<DKConversation> conversations;

    public ConversationAdapter(List<DKConversation> conversationList) {
        conversations = conversationList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter

    public int getItemCount() {
        // one extra row for the search header
        return conversations.size() + 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter

    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and any positive position is a conversation row (type
        // 1), so only a negative position falls through to the default type.
        if (position == 0) {
            return 0;
        }
        return position > 0 ? 1 : super.getItemViewType(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Skips the header row, whose view type is 0.
        if (viewHolder.getItemViewType() != 0) {
            // The cast holds because onCreateViewHolder builds a ConversationViewHolder for type
            // 1, and subtracting one maps row 1 to list index 0.
            ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            DKConversation conversation = conversations.get(position - 1);
            // Type 0 is a one-to-one conversation, and its user fields are filled only when a user
            // object is attached.
            if (conversation.getType() == 0 && conversation.getUser() != null) {
                holder.nameView.setText(conversation.getUser().getInfo().getNickName());
                // Both visibility states are set explicitly because row views are recycled, so a
                // badge shown for one conversation has to be hidden again for the next.
                if (conversation.getUser().isBlack()) {
                    holder.blackIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.blackIcon.setVisibility(View.INVISIBLE);
                }
                if (conversation.getUser().isAdmin()) {
                    // Admin users get the admin_name colour and all others text_primary, which
                    // also resets the colour of a recycled row.
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.admin_name));
                } else {
                    holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.text_primary));
                }
                // A user whose idx is 2 gets the bundled system avatar drawable, and any other
                // user's avatar path from fetchInfo() is loaded with defaultAvatar as the
                // fallback.
                if (conversation.getUser().getIdx() == 2) {
                    holder.avatarView.setImageResource(R.drawable.ic_system_avatar);
                } else {
                    FileImageLoader.loadImageFromPath(holder.avatarView, conversation.getUser().fetchInfo().getAvatar(), FileImageLoader.defaultAvatar);
                }
            }
            // Type 1 is a group conversation: the name and badge come from the group when one is
            // attached, and the avatar is always the placeholder.
            if (conversation.getType() == 1) {
                if (conversation.getGroup() != null) {
                    holder.nameView.setText(new StringBuilder("").append(conversation.getGroup().getName()).toString());
                    if (conversation.getGroup().getBlack() == 1) {
                        holder.blackIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.blackIcon.setVisibility(View.INVISIBLE);
                    }
                }
                holder.avatarView.setImageDrawable(FileImageLoader.placeholderAvatar);
            }
            holder.timeView.setText(ViewUtil.formatTime(conversation.getUtime()));
            holder.extraView.setText(conversation.getExtra());
            // The fixed marker appears only when isAssigner() is true, and the empty string clears
            // it on recycled rows.
            holder.atText.setText(conversation.isAssigner() ? "[有人@你]" : "");
            TextView unreadView = holder.unreadView;
            // The unread count is narrowed to int; zero hides the badge, and any other value is
            // shown as its decimal text, so 7 shows "7".
            int unread = (int) conversation.getUnread();
            if (unread == 0) {
                unreadView.setVisibility(View.INVISIBLE);
            } else {
                unreadView.setText("" + unread);
                unreadView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 inflates a conversation row and caches its child views on the holder so that
        // binding needs no lookups; any other type builds the search header.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_conversation, viewGroup, false);
            ConversationViewHolder viewHolder = new ConversationViewHolder(view);
            viewHolder.avatarView = view.findViewById(R.id.avatar_view);
            viewHolder.blackIcon = view.findViewById(R.id.black_icon);
            viewHolder.nameView = view.findViewById(R.id.name_text);
            viewHolder.extraView = view.findViewById(R.id.extra_text);
            viewHolder.timeView = view.findViewById(R.id.time_text);
            viewHolder.unreadView = view.findViewById(R.id.unread_text);
            viewHolder.atText = view.findViewById(R.id.at_text);
            return viewHolder;
        }
        View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_header, viewGroup, false);
        ContactListAdapter.ContactHeaderHolder headerHolder = new ContactListAdapter.ContactHeaderHolder(headerView);
        headerView.findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Sets the static SearchActivity.searchMode to 0, then starts the search screen
                // through the navigator.
                SearchActivity.searchMode = 0;
                ActivityNavigator.getInstance().startActivity(SearchActivity.class, 0, null, false);
            }
        });
        return headerHolder;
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
                    // getAdapterPosition() counts the header, so one is subtracted to index the
                    // shared static list.
                    DKConversation conversation = ConversationAdapter.conversations.get(ConversationViewHolder.this.getAdapterPosition() - 1);
                    long tid;
                    if (conversation.getType() == 1) {
                        tid = conversation.getTid();
                        ChatActivity.targetId = tid;
                    } else {
                        tid = conversation.getTid();
                        ChatActivity.targetId = tid;
                    }
                    // The target id and group flag are handed over through static ChatActivity
                    // fields, which are assigned before startActivity is called.
                    ChatActivity.isGroup = conversation.getType() == 1;
                    ActivityNavigator.getInstance().startActivity(ChatActivity.class, 0, null, false);
                }
            });
        }
    }
}
