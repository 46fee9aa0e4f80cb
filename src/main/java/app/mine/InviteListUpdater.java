/*
 * Installs, when run, a new adapter on the invite screen's list. The adapter reads rows straight
 * from the activity's inviteData, so the list shows whatever that collection holds at bind time.
 * Each row is inflated from item_invite and wrapped in the activity's InviteViewHolder, and each
 * element is cast to a JSONObject when bound. As a Runnable it is meant to be posted to the UI
 * thread, because setAdapter touches views.
 */
package app.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.mine.InviteUserActivity;

public class InviteListUpdater implements Runnable {
    public final InviteUserActivity activity;

    public InviteListUpdater(InviteUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run replaces any earlier adapter rather than notifying the existing one of changes.
        activity.recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public int getItemCount() {
                return activity.inviteData.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                InviteUserActivity.InviteViewHolder viewHolder = (InviteUserActivity.InviteViewHolder) holder;
                JSONObject item = (JSONObject) activity.inviteData.get(position);
                // Each row is a plain text view showing the invited user's nickname.
                ((TextView) viewHolder.itemView).setText(item.getString("nickName"));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite, parent, false);

                // InviteViewHolder is an inner class, so it needs the activity instance as its
                // enclosing object.
                return activity.new InviteViewHolder(view);
            }
        });

    }

}
