/*
 * Shows a list of users to choose from, either friends or the members of one group depending on
 * selectMode, and reports choices through the static selectionListener. The caller sets up the
 * screen only through static fields before launch. onCreate fills the static users list from the
 * database and UserManager, and the adapter reads that list directly. In multi-select mode, taps
 * toggle flags on the DKUser objects, collectSelectedUsers rebuilds selectedUsers from those
 * flags, and the done button passes that list on once it reaches minCount. In single-select mode,
 * a tap hands the tapped user straight to onUserPicked.
 */
package com.valbenix.norbezo.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.action.SelectUserComparator;
import app.user.action.SelectUserSetupTask;
import chat.service.DatabaseHelper;
import chat.service.UserManager;
import app.chat.ui.FileImageLoader;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKGroupMember;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import app.common.text.util.StringAppender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectUserActivity extends BaseActivity {

    /**
     * This activity never resets its static configuration fields, so values from an earlier launch
     * carry over unless the caller sets them again.
     */
    public static String pageTitle;

    /**
     * minCount is checked only when done is tapped. A maxCount of 0 is replaced by 200 in
     * onCreate, and maxCount caps the selected count during multi-select taps.
     */
    public static long minCount;
    public static long maxCount;
    /**
     * This is the list the adapter shows. onCreate replaces it for modes 1 and 2, and for any
     * other mode value it keeps its previous contents.
     */
    public static List<DKUser> users = new ArrayList<>();
    public static List<DKUser> selectedUsers = new ArrayList<>();
    public static long groupId;
    public static long selectMode; // 1 选择好友  2 选择群成员
    public static boolean noDoneButton;
    /**
     * Decides at holder creation whether ticks are shown, and at each tap whether the row toggles
     * or goes straight to onUserPicked.
     */
    public static boolean multiSelect;
    /**
     * Read only in mode 1, to mark users as unselect.
     */
    public static List<Long> selectedIds = new ArrayList<>();
    public static SelectionListener selectionListener;
    public RecyclerView userList;
    public UserAdapter adapter;

    /**
     * Builds a new selectedUsers list in the order of users, so the count it returns equals
     * selectedUsers.size(). For example, if the flags are set on the 2nd and 4th of five users, it
     * returns 2 with those two users in that order.
     */
    public int collectSelectedUsers() {
        int count = 0;
        selectedUsers = new ArrayList<>();
        for (DKUser dkUser : users) {
            if (dkUser.isSelect()) {
                count++;
                selectedUsers.add(dkUser);
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chat_select_users);
        this.navigationBar = findViewById(R.id.nav);
        this.userList = findViewById(R.id.user_list);
        setThemeColor(R.color.titleBackgroundColor);
        this.navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectUserActivity.this.finish();
            }
        };
        if (maxCount == 0) {
            maxCount = 200;
        }
        // With noDoneButton set, no right-button action is installed, so onSelectionConfirmed is
        // never called from this screen.
        if (!noDoneButton) {
            this.navigationBar.rightClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With nothing selected, the tap does nothing. For example, with minCount 2
                    // and one user selected, it shows the too-few toast. Once the minimum is met,
                    // the listener gets the list only if a listener is set.
                    if (SelectUserActivity.this.collectSelectedUsers() != 0) {
                        if (SelectUserActivity.selectedUsers.size() < SelectUserActivity.minCount) {
                            ToastUtil.showToast("数量太少");
                        } else if (SelectUserActivity.selectionListener != null) {
                            SelectUserActivity.selectionListener.onSelectionConfirmed(SelectUserActivity.selectedUsers, SelectUserActivity.this);
                        }
                    }
                }
            };
            this.navigationBar.setRightStyleText("完成");
        }
        // pageTitle is applied first; mode 2 then replaces it with a fixed title.
        this.navigationBar.setTitle(pageTitle);
        if (selectMode == 2) {
            this.navigationBar.setTitle("已发现的用户");
            // Group members are loaded by gid, turned into uids, and then looked up as DKUser
            // records. Ids with no user record are dropped. Mode 2 leaves each user's select flags
            // as they were.
            List<DKGroupMember> members = DatabaseHelper.getInstance().findList(DKGroupMember.class, String.format("where gid =%d", Long.valueOf(groupId)));
            ArrayList memberIds = new ArrayList();
            Iterator<DKGroupMember> memberIterator = members.iterator();
            while (memberIterator.hasNext()) {
                DKGroupMember member = memberIterator.next();
                memberIds.add(Long.valueOf(member.getUid()));
            }
            UserManager userManager = UserManager.getInstance();
            ArrayList memberUsers = new ArrayList();
            Iterator idIterator = memberIds.iterator();
            while (idIterator.hasNext()) {
                Long uid = (Long) idIterator.next();
                DKUser dkUser = userManager.getUser(uid);
                if (dkUser != null) {
                    memberUsers.add(dkUser);
                }
            }
            users = memberUsers;
            // onCreate already runs on the UI thread, so runOnUiThread runs the setup task right
            // away instead of queuing it.
            runOnUiThread(new SelectUserSetupTask(this));
        }
        if (selectMode == 1) {
            List<DKRelation> relations = DatabaseHelper.getInstance().findRelations();
            ArrayList friends = new ArrayList();
            Iterator<DKRelation> relationIterator = relations.iterator();
            while (relationIterator.hasNext()) {
                // Mode 1: every stored relation with a user record becomes a row with select
                // cleared. Ids in selectedIds are marked unselect, and an id of 0 never matches.
                DKUser user = UserManager.getInstance().getUser(Long.valueOf(relationIterator.next().getTid()));
                if (user == null) {
                    continue;
                }
                user.setSelect(false);
                boolean excluded = false;
                Iterator<Long> idIterator = selectedIds.iterator();
                while (true) {
                    if (!idIterator.hasNext()) {
                        break;
                    }
                    long selectedId = idIterator.next().longValue();
                    // For example, with selectedIds [0, 42], a user whose idx is 42 ends with
                    // excluded true, while a user whose idx is 0 stays false.
                    if (selectedId != user.getIdx() || selectedId == 0) {
                        excluded = false;
                    } else {
                        excluded = true;
                        break;
                    }
                }
                user.setUnselect(excluded);
                friends.add(user);
            }
            // Users are sorted by SelectUserComparator before the list is published to users.
            Collections.sort(friends, new SelectUserComparator(this));
            users = friends;
            runOnUiThread(new SelectUserSetupTask(this));
        }
    }

    /**
     * onSelectionConfirmed gets the rebuilt selectedUsers when done is tapped and minCount is met.
     * onUserPicked gets a single user when a row is tapped in single-select mode.
     */
    public interface SelectionListener {
        void onSelectionConfirmed(List<DKUser> list, SelectUserActivity selectUserActivity);

        void onUserPicked(DKUser user, SelectUserActivity selectUserActivity);
    }

    /**
     * The adapter reads the static users list on every call rather than keeping its own copy.
     */
    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class UserViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatar;
            public ImageView checkIcon;
            public TextView nickname;
            public TextView subtitle;
            public DKUser user;

            /**
             * The click handler works on the user that onBindViewHolder last stored in this
             * holder.
             */
            public UserViewHolder(final View view) {
                super(view);
                this.avatar = view.findViewById(R.id.avatar);
                this.nickname = view.findViewById(R.id.nick_name);
                this.subtitle = view.findViewById(R.id.hint_text);
                this.checkIcon = view.findViewById(R.id.tick);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserViewHolder.this.user.setSelect(!UserViewHolder.this.user.isSelect());
                        if (UserViewHolder.this.user.isSelect()) {
                            view.setBackgroundResource(R.color.titleBackgroundColor);
                            UserViewHolder.this.checkIcon.setImageResource(R.drawable.ic_tick_selected);
                        } else {
                            view.setBackgroundResource(com.bytedance.sdk.openadsdk.R.color.white);
                            UserViewHolder.this.checkIcon.setImageResource(R.drawable.ic_tick_unselected);
                        }
                        // In multi-select, an unselect-marked row loses its tick and colour, and its
                        // select flag is cleared again, so collectSelectedUsers does not count it.
                        if (SelectUserActivity.multiSelect) {
                            if (UserViewHolder.this.user.isUnselect()) {
                                UserViewHolder.this.user.setSelect(false);
                                view.setBackgroundResource(com.bytedance.sdk.openadsdk.R.color.white);
                                UserViewHolder.this.checkIcon.setVisibility(View.GONE);
                                return;
                            }
                            // The count includes the row just toggled. For example, with maxCount
                            // 3, a fourth selection gives 4, so that user's flag is cleared again
                            // and the done label keeps its last count.
                            int selectedCount = SelectUserActivity.this.collectSelectedUsers();
                            if (selectedCount > SelectUserActivity.maxCount) {
                                UserViewHolder.this.user.setSelect(false);
                                return;
                            }
                            SelectUserActivity.this.navigationBar.rightText.setText(String.format("完成(%d)", Integer.valueOf(selectedCount)));
                            return;
                        }
                        // In single-select mode the listener is called without a null check, so it
                        // must be set before launching that way. The row is then reset to white,
                        // but the select flag stays as toggled.
                        SelectUserActivity.selectionListener.onUserPicked(UserViewHolder.this.user, SelectUserActivity.this);
                        view.setBackgroundResource(com.bytedance.sdk.openadsdk.R.color.white);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return SelectUserActivity.this.users.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            DKUser dkUser = SelectUserActivity.this.users.get(position);
            // A null entry binds nothing, so the holder keeps whatever it showed before.
            if (dkUser != null) {
                userViewHolder.user = dkUser;
                FileImageLoader.loadImageFromPath(userViewHolder.avatar, dkUser.fetchInfo().getAvatar(), userViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.avatar_gray_180));
                userViewHolder.nickname.setText(dkUser.fetchInfo().getNickName());
                // The subtitle is cleared on every bind, so recycled rows show no leftover text.
                userViewHolder.subtitle.setText("");
                // Background colour and tick follow the select flag on each bind, because recycled
                // holders would otherwise keep a stale colour and tick.
                if (dkUser.isSelect()) {
                    userViewHolder.itemView.setBackgroundResource(R.color.titleBackgroundColor);
                    userViewHolder.checkIcon.setImageResource(R.drawable.ic_tick_selected);
                } else {
                    userViewHolder.itemView.setBackgroundResource(com.bytedance.sdk.openadsdk.R.color.white);
                    userViewHolder.checkIcon.setImageResource(R.drawable.ic_tick_unselected);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Tick visibility is set once, when the holder is created, from the multiSelect value
            // at that time.
            UserViewHolder userViewHolder = new UserViewHolder(StringAppender.inflate(viewGroup, R.layout.chat_cell_friend, viewGroup, false));
            if (SelectUserActivity.multiSelect) {
                userViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.checkIcon.setVisibility(View.GONE);
            }
            return userViewHolder;
        }
    }
}
