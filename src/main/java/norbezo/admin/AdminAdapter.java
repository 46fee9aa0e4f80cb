/*
 * Lists admin contacts under two section titles, with a fixed report-feedback row between them.
 * The constructor inserts three blank users at the head of the given list so row positions equal
 * list indices: 0 is the system title, 1 the feedback row, 2 the online-admins title, and 3 onward
 * the admins. Title rows have view types 1 and 2 and user rows type 0; tapping a user row opens
 * either the report screen or a private chat.
 */
package norbezo.admin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.DKUserInfo;

import chat.service.ActivityNavigator;
import app.chat.ui.FileImageLoader;

import java.util.List;

public class AdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<DKUser> users;

    public AdminAdapter(List<DKUser> users) {

        this.users = users;
        // The caller's list is changed in place, and the inserts work even on an empty list; two
        // admins give five rows.
        this.users.add(0, new DKUser());
        this.users.add(1, new DKUser());
        this.users.add(2, new DKUser());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A blank user may have no info, so avatar and name fall back to empty strings before
        // loading.
        if (getItemViewType(position) == 0) {

            AdminUserHolder userHolder = (AdminUserHolder) holder;
            DKUser user = users.get(position);
            DKUserInfo info = user.fetchInfo();
            String avatar = "";
            String nickName = "";
            if (info != null) {
                avatar = user.fetchInfo().getAvatar();
                nickName = user.getInfo().getNickName();
            }
            FileImageLoader.loadImageFromPath(userHolder.avatar, avatar, null);
            userHolder.nickName.setText(nickName);
            // Position 1 holds a blank user, so its label is replaced by the report-feedback text.
            if (position == 1) {
                userHolder.nickName.setText("举报反馈");
            }
            // The holder keeps the bound user for its click handler; a recycled holder gets the
            // new row's user here.
            userHolder.user = user;
        } else{
            AdminTitleHolder titleHolder = (AdminTitleHolder) holder;
            // Only positions 0 and 2 are titles, so these two texts cover every title row.
            if(position == 0) {
                titleHolder.title.setText("系统");
            }else if(position == 2) {
                titleHolder.title.setText("在线管理员");
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 1 and 2 both use the title layout; only type 0 gets the contact layout and
        // its avatar and name views.
        if (viewType == 0) {

            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            AdminUserHolder holder = new AdminUserHolder(rootView);
            holder.avatar = rootView.findViewById(R.id.avatar);
            holder.nickName = rootView.findViewById(R.id.nick_name);
            return holder;
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            return new AdminTitleHolder(rootView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == 2) {
            return 2;
        }else {
            return 0;
        }
    }


    public class AdminUserHolder extends RecyclerView.ViewHolder {
        public DKUser user;
        public ImageView avatar;
        public TextView nickName;
        public AdminUserHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user id of 0 opens the report screen; any other id opens a one-to-one
                    // chat, with ChatActivity's static target and group flag set before it starts.
                    if(0L == user.getIdx()) {
                        //反馈页面
                        ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
                    } else{
                        ChatActivity.targetId = user.getIdx();
                        ChatActivity.isGroup = false;
                        ActivityNavigator.getInstance().startActivity(ChatActivity.class, 0, null, false);
                    }
                }
            });

        }
    }

    public class AdminTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public AdminTitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);

        }
    }
}
