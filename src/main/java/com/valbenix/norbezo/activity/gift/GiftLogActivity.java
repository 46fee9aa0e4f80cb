/*
 * Lists gift log entries one page at a time from "gift/logs/user", with pull-to-refresh and
 * load-more. loadLogs sends currentPage. When the reply succeeds it replaces logList, gathers the
 * fid of each entry, has UserManager fetch those users, and then runs GiftLogInitializer on the UI
 * thread. LogAdapter binds each row from logList and from the user data held by UserManager.
 * Tapping a row's name opens UserInfoActivity for that entry's fid.
 */
package com.valbenix.norbezo.activity.gift;

import base.util.ViewUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKGiftLog;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import app.gift.GiftLogInitializer;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import chat.service.UserManager;
import app.chat.ui.FileImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftLogActivity extends BaseActivity implements View.OnClickListener {
    public com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout ;
    public TextView charmText;
    public RecyclerView logRecycler;

    /**
     * Set by each successful reply; stays null until the first one arrives.
     */
    public List<DKGiftLog> logList;
    public LogAdapter logAdapter ;
    /**
     * Page numbers start at 1; refresh sets the page to 1 and load-more increments it.
     */
    public long currentPage;

    public void loadLogs(){
        // The page is copied when the call is made, so it is what this request sends.
        long page = currentPage;
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                // Any positive code is an error: msg is shown and logList keeps its previous
                // contents.
                if (code > 0){
                    ToastUtil.showToast(msg);
                    return;
                }
                JSONArray array = response.getJSONArray();
                // The parsed array replaces logList as a whole; it is not appended to.
                logList = array.toJavaList(DKGiftLog.class);
                //加载用户信息
                List<Long> userIDs = new ArrayList();
                // One id is added per entry, so a sender who appears twice is listed twice.
                for (DKGiftLog log : logList){
                    userIDs.add(log.getFid());
                }
                UserManager.getInstance().fetchUsers(userIDs, false, new UserListCallback() {
                    @Override
                    public void onComplete(List<DKUser> list, int code, String msg) {
                        // Runs whatever fetchUsers reports, since this callback ignores its list
                        // and code.
                        runOnUiThread(new GiftLogInitializer(GiftLogActivity.this));
                    }
                });
            }
        };
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("page", page);
        HttpClient.request("gift/logs/user", params, false, callback);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_log);
        navigationBar = findViewById(R.id.navigationBar);
        logRecycler = findViewById(R.id.listView);
        // The charm-total text and priceText in the item layout are looked up by the same view
        // resource id.
        charmText = findViewById(R.id.charm);
        refreshLayout = findViewById(R.id.refreshLayout);
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        navigationBar.rightClickListener = this;
        setThemeColor(R.color.foreground);
        logRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Sets the first page before the first load.
        currentPage = 1l;
        loadLogs();
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                currentPage = 1;
                loadLogs();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                // For example, page 1 becomes 2 and that page is requested.
                currentPage++;
                loadLogs();
            }
        });
    }


    public class LogViewHolder extends RecyclerView.ViewHolder {

        public DKGiftLog log;
        public ImageView giftImage;
        public TextView nameText;
        public TextView countText;
        public TextView timeText;
        public TextView priceText;
        public TextView giftNameText;


        public LogViewHolder( View itemView) {
            super(itemView);
            giftImage = itemView.findViewById(R.id.avatarImage);
            nameText = itemView.findViewById(R.id.name);
            countText = itemView.findViewById(R.id.countText);
            timeText = itemView.findViewById(R.id.timeText);
            priceText = itemView.findViewById(R.id.charm);
            giftNameText = itemView.findViewById(R.id.giftName);
            // The listener reads the holder's log when tapped, so after the holder is reused it
            // opens the user of the row bound at that moment.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.targetUserId = log.getFid();
                    ActivityNavigator.getInstance().startActivity(UserInfoActivity.class, 0, null, false);
                }
            });
        }
    }

    public class LogAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // Reads the current logList, so its size changes whenever a load replaces the list.
            return logList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogViewHolder viewHolder = (LogViewHolder)holder;

            DKGiftLog model = logList.get(position);
            viewHolder.log = model;
            // The image, gift name and price are set only when the entry has a gift.
            if (model.getGift() != null){
                FileImageLoader.loadImageFromPath(viewHolder.giftImage, model.getGift().getImg(), null);
                viewHolder.giftNameText.setText(model.getGift().getName());
                // The charm gain is price times count: a gift priced 10 sent 3 times shows "+
                // 30魅力值".
                viewHolder.priceText.setText(new StringBuilder("+ ").append(model.getGift().getPrice() * (long) model.getNumber()).append("魅力值").toString());
            }
            viewHolder.timeText.setText(ViewUtil.formatTime(model.getTime()));
            // Reads user data that UserManager already holds, such as the users requested in
            // loadLogs.
            DKUser user = UserManager.getInstance().getUser(model.getFid());
            // The name is set only once the user's info is available.
            if (user.fetchInfo() != null){
                String userName = user.fetchInfo().getNickName();
                viewHolder.nameText.setText(userName);
            }
            // For example, a count of 3 shows "x 3".
            viewHolder.countText.setText(new StringBuilder("x ").append(model.getNumber()).append("").toString());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached; RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gitf_log_item,  parent, false);
            LogViewHolder holder = new LogViewHolder(view);
            return holder;
        }
    }


    @Override
    public void onClick(View v) {

    }
}
