/*
 * Feeds the contacts RecyclerView: six fixed rows come first, then one row per relation, so
 * adapter position p of 6 or more maps to relations index p − 6. Position decides the view type,
 * the type decides which holder is inflated, and binding and clicks switch on position again. The
 * four shortcut entries and the contact rows share ContactItemHolder, so a holder can move between
 * them when recycled. Contact names and avatars come from the local database through
 * DatabaseHelper, and taps start other screens through ActivityNavigator after setting static
 * fields on the target activity classes.
 */
package app.contact.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.R;
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.contact.ContactApplyActivity;
import com.valbenix.norbezo.activity.contact.GroupListActivity;
import com.valbenix.norbezo.activity.contact.RandChatActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKUser;

import app.user.action.ContactTitleHolder;
import chat.service.ActivityNavigator;
import chat.service.DatabaseHelper;
import app.chat.ui.DensityUtil;
import app.chat.ui.FileImageLoader;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<DKRelation> relations;

    /**
     * Keeps the caller's list itself, so changes to that list are only shown once the adapter is
     * rebuilt or notified.
     */
    public ContactListAdapter(List list) {
        this.relations = list;
    }

    // Six fixed rows (search header, four entries, section title) precede the contacts
    @Override
    public int getItemCount() {
        return this.relations.size() + 6;
    }

    /**
     * Position 0 is the header (type 0), 1 to 4 the shortcut entries (type 1), 5 the section title
     * (type 2), and 6 onward the contacts (type 3); negative positions fall through to the
     * superclass.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        if (position > 0 && position <= 4)
            return 1;
        if (position == 5)
            return 2;
        if (position > 5)
            return 3;
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Binds by position, and each branch casts to the holder onCreateViewHolder made for that
     * position's type, so the two mappings must stay in step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The search header needs nothing per position; its click handler is attached when it is
        // created.
        if (position == 0) {
            ContactHeaderHolder headerHolder = (ContactHeaderHolder) viewHolder;
            return;
        }
        if (position > 0 && position <= 4) {
            ContactItemHolder item = (ContactItemHolder) viewHolder;
            // Shortcut entries show an 8dp-padded icon on the accent colour; contact rows undo
            // both because they reuse the same holder class.
            int padding = DensityUtil.dpToPx(8.0F);
            item.avatarView.setPadding(padding, padding, padding, padding);
            item.avatarView.setBackgroundResource(R.color.colorAccent);
            // Position 1 gets the new-friend icon; positions 2 to 4 share the group icon and
            // differ only in their label.
            if (position == 1) {
                item.avatarView.setImageResource(R.drawable.ic_new_friend);
                item.nameView.setText("新的朋友");
            } else {
                item.avatarView.setImageResource(R.drawable.ic_group);
                if (position == 2)
                    item.nameView.setText("群聊");
                if (position == 3)
                    item.nameView.setText("热门群聊");
                if (position == 4)
                    item.nameView.setText("匹配聊天");
            }
            return;
        }
        if (position == 5) {
            ContactTitleHolder titleHolder = (ContactTitleHolder) viewHolder;
            titleHolder.titleView.setText("联系人");
            return;
        }
        if (position > 5) {
            ContactItemHolder item = (ContactItemHolder) viewHolder;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.avatarView.getLayoutParams();
            // Example: with three relations the item count is 9, and position 8 reads relations
            // index 2.
            DKRelation relation = relations.get(position - 6);
            DKUser user = DatabaseHelper.getInstance().findUserWithDetails(relation.getTid());
            // Placeholder image, zero padding and white background are set first, because a
            // recycled holder may last have shown a shortcut entry or another contact.
            item.avatarView.setImageResource(R.drawable.avatar_gray_180);
            item.avatarView.setPadding(0, 0, 0, 0);
            item.avatarView.setBackgroundResource(R.color.white);
            // Without a cached user or its info, the name is left empty rather than the text the
            // reused holder had.
            item.nameView.setText("");
            if (user == null || user.fetchInfo() == null)
                return;
            item.nameView.setText(user.fetchInfo().getNickName());
            // The avatar is loaded from the stored path into the view, replacing the placeholder.
            FileImageLoader.loadImageFromPath(item.avatarView, user.fetchInfo().getAvatar(), null);
        }
    }

    /**
     * Type 0 gets the search header, type 2 the title row, and every other type, both 1 and 3, an
     * item_contact view wrapped in ContactItemHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View headerView = app.common.text.util.StringAppender.inflate(parent, R.layout.item_search_header, parent, false);
            ContactHeaderHolder headerHolder = new ContactHeaderHolder(headerView);
            headerView.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The search mode goes into the static field before the activity is started.
                    SearchActivity.searchMode = 0;
                    ActivityNavigator.getInstance().startActivity(SearchActivity.class, 0, null, false);
                }
            });
            return headerHolder;
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            view.findViewById(R.id.title);
            return new ContactTitleHolder(view);
        }
        View itemView = app.common.text.util.StringAppender.inflate(parent, R.layout.item_contact, parent, false);
        ContactItemHolder item = new ContactItemHolder(itemView);
        item.avatarView = itemView.findViewById(R.id.avatar);
        item.nameView = itemView.findViewById(R.id.nick_name);
        return item;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Only contact rows go back to the placeholder avatar, so a reused holder does not show
        // the previous contact's picture before it is bound again.
        if (viewHolder.getAdapterPosition() > 5) {
            ContactItemHolder item = (ContactItemHolder) viewHolder;
            item.avatarView.setImageResource(R.drawable.avatar_gray_180);
        }
    }

    /**
     * Holder for the search header row; it keeps no view references.
     */
    public static class ContactHeaderHolder extends RecyclerView.ViewHolder {
        public ContactHeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * Serves both the shortcut entries and the contact rows; as an inner class its click handler
     * can reach the adapter's relation list.
     */
    public class ContactItemHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;

        public ContactItemHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nameView = view.findViewById(R.id.nick_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the action follows the row the holder
                    // is bound to now; the header and the title row use other holders and never
                    // get here.
                    if (ContactItemHolder.this.getAdapterPosition() == 1)
                        ActivityNavigator.getInstance().startActivity(ContactApplyActivity.class, 0, null, false);
                    if (ContactItemHolder.this.getAdapterPosition() == 2) {
                        // Positions 2 and 3 open the same group list screen, setting the static
                        // type to 1 and 0 respectively before it starts.
                        GroupListActivity.type = 1;
                        ActivityNavigator.getInstance().startActivity(GroupListActivity.class, 0, null, false);
                    }
                    if (ContactItemHolder.this.getAdapterPosition() == 3) {
                        GroupListActivity.type = 0;
                        ActivityNavigator.getInstance().startActivity(GroupListActivity.class, 0, null, false);
                    }
                    if (ContactItemHolder.this.getAdapterPosition() == 4)
                        ActivityNavigator.getInstance().startActivity(RandChatActivity.class, 0, null, false);
                    if (ContactItemHolder.this.getAdapterPosition() > 5) {
                        ContactItemHolder contactItemHolder = ContactItemHolder.this;
                        // The tapped contact's tid becomes the target user id before
                        // UserInfoActivity starts; position 7 picks relations index 1.
                        UserInfoActivity.targetUserId = contactItemHolder.outerAdapter().relations.get(ContactItemHolder.this.getAdapterPosition() - 6).getTid();
                        ActivityNavigator.getInstance().startActivity(UserInfoActivity.class, 0, null, false);
                    }
                }
            });
        }

        final ContactListAdapter outerAdapter() {
            return ContactListAdapter.this;
        }
    }
}
