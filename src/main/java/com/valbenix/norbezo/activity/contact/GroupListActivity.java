/*
 * Shows the group chats of the type chosen through the static type field, which is set before the
 * screen starts. onCreate reads stored groups for that type from DatabaseHelper and runs
 * GroupListUpdater on this thread straight away. It then posts group/gets with the same type
 * through a GroupSyncCallback that wraps GroupManager and a GroupListCallback bound to this
 * activity. The adapter draws from the groups field, and a row tap opens ChatActivity as a group
 * chat.
 */
package com.valbenix.norbezo.activity.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKGroup;

import app.chat.ui.FileImageLoader;
import app.contact.game.GroupListCallback;
import app.contact.game.GroupListUpdater;
import chat.service.ActivityNavigator;
import chat.service.DatabaseHelper;
import chat.service.GroupManager;
import chat.service.GroupSyncCallback;
import chat.service.HttpClient;

import java.util.List;

/**
 * Group chats of one type (static type: 1 my groups, 0 hot groups): the stored ones at once, then
 * the server's list; a row opens the group chat.
 */
public class GroupListActivity extends BaseActivity {
    /**
     * Static, so it keeps the last value set. 1 selects the first title; every other value selects
     * the hot-groups title.
     */
    public static int type;

    public List<DKGroup> groups;
    public GroupAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        navigationBar = findViewById(R.id.navigationBar);
        // Example: type 1 gives "群聊", while 0 or 2 gives "热门群聊".
        navigationBar.setTitle(type == 1 ? "群聊" : "热门群聊");
        recyclerView = findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        groups = DatabaseHelper.getInstance().findGroups(type);
        // run() is called directly rather than posted, so it finishes before the request below is
        // sent.
        new GroupListUpdater(this).run();
        JSONObject params = new JSONObject();
        params.put("type", type);
        // The same type is sent so the server list matches the stored one just shown.
        HttpClient.request("group/gets", params, false, new GroupSyncCallback(GroupManager.getInstance(), new GroupListCallback(this)));
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        @Override
        public int getItemCount() {
            // Reads the field on each call, so assigning a new list to groups changes the row
            // count on the next layout.
            return groups.size();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            DKGroup group = groups.get(position);
            holder.group = group;
            holder.nameText.setText(group.getName());
            // The default icon is set on every bind so a recycled row does not keep the previous
            // group's image. A null avatar leaves the default in place.
            holder.avatarImage.setImageResource(R.drawable.ic_group);
            if (group.getAvatar() != null)
                FileImageLoader.loadImageFromPath(holder.avatarImage, group.getAvatar(), null);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on each bind; the click listener reads it at tap time.
         */
        public DKGroup group;
        public ImageView avatarImage;
        public TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatar);
            nameText = itemView.findViewById(R.id.nick_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group's idx becomes the chat target, and isGroup tells ChatActivity to
                    // treat it as a group.
                    ChatActivity.targetId = group.getIdx();
                    ChatActivity.isGroup = true;
                    ActivityNavigator.getInstance().startActivity(ChatActivity.class, 0, null, false);
                }
            });
        }
    }
}
