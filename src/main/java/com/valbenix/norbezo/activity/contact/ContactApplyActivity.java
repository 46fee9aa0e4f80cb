/*
 * Lists incoming friend requests. loadRequests posts relation/apply/gets with an empty body and
 * passes this activity to ContactApplyRequestCallback. The adapter reads only the requestList
 * field, one row per JSON element. Each holder's accept button replies to the row last bound to it
 * with status 1. On success it dispatches a contacts-refresh event and reloads the whole list.
 */
package com.valbenix.norbezo.activity.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.Event;
import app.chat.ui.EventBus;
import app.chat.ui.FileImageLoader;
import app.contact.game.ContactApplyRequestCallback;
import chat.service.HttpClient;
import d.i.a.callback.RequestCallback;

/**
 * "新的朋友": friend requests sent to me; a pending one can be accepted.
 */
public class ContactApplyActivity extends BaseActivity {
    /**
     * Server rows, each read for nickName, content, avatar, status and idx. Null until a load
     * fills it.
     */
    public JSONArray requestList;
    public ContactApplyAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_apply);
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle("新的朋友");
        recyclerView = findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Requests are loaded again on every create.
        loadRequests();
    }

    public void loadRequests() {
        HttpClient.request("relation/apply/gets", new JSONObject(), false, new ContactApplyRequestCallback(this));
    }

    public class ContactApplyAdapter extends RecyclerView.Adapter<ApplyViewHolder> {
        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter reports no rows before the first load.
            return requestList == null ? 0 : requestList.size();
        }

        @Override
        public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ApplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_apply, parent, false));
        }

        @Override
        public void onBindViewHolder(ApplyViewHolder holder, int position) {
            JSONObject apply = requestList.getJSONObject(position);
            // Holders are recycled, so this reference is replaced on every bind. The accept
            // listener, created once per holder, acts on whichever row was bound last.
            holder.apply = apply;
            holder.nameText.setText(apply.getString("nickName"));
            holder.contentText.setText(apply.getString("content"));
            FileImageLoader.loadImageFromPath(holder.avatarImage, apply.getString("avatar"), FileImageLoader.defaultAvatar);
            //状态: 0 待处理, 1 已同意, 2 已拒绝
            int status = apply.getIntValue("status");
            // Example: status 0 gives an enabled button with the accept label. Status 1 is
            // disabled with the added label. Status 2, or any value other than 0 and 1, is
            // disabled with the refused label.
            holder.acceptButton.setEnabled(status == 0);
            holder.acceptButton.setText(status == 0 ? "同意" : status == 1 ? "已添加" : "已拒绝");
        }
    }

    public class ApplyViewHolder extends RecyclerView.ViewHolder {
        public JSONObject apply;
        public ImageView avatarImage;
        public TextView nameText;
        public TextView contentText;
        public Button acceptButton;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.apply_avatar);
            nameText = itemView.findViewById(R.id.apply_name);
            contentText = itemView.findViewById(R.id.apply_content);
            acceptButton = itemView.findViewById(R.id.apply_button);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject params = new JSONObject();
                    // fastjson's getLongValue returns 0 when the row has no idx key.
                    params.put("idx", apply.getLongValue("idx"));
                    params.put("status", 1);
                    HttpClient.request("relation/apply/reply", params, true, new RequestCallback() {
                        @Override
                        public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                            ToastUtil.showToast(msg);
                            // The message is toasted for every result; only code 0 dispatches the
                            // event and reloads.
                            if (code == 0) {
                                // The event goes out by name on the shared EventBus instance
                                // before this list is reloaded.
                                EventBus.getInstance().dispatch(new Event("DKNeedRefreshContactsList"));
                                loadRequests();
                            }
                        }
                    });
                }
            });
        }
    }
}
