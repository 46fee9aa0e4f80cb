/*
 * Reads the static bonusId, posts it as bid to bonus/detail and, for each successful report from
 * BonusDetailCallback, builds a BonusAdapter from the DKBonus and puts it on the list; a failing
 * report only shows its message.
 */
package com.valbenix.norbezo.activity.bonus;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.utils.ToastUtil;

import chat.service.BonusDetailCallback;
import chat.service.HttpClient;
import chat.service.LabelCatalog;
import d.i.a.callback.ObjectCallback;
import norbezo.bonus.BonusAdapter;

/**
 * Red-packet detail: the sender, greeting and own share on top, then everyone who grabbed a share.
 */
public class BonusDetailActivity extends BaseActivity {
    /**
     * The bonus to show, set before the screen starts.
     */
    public static long bonusId;

    public RecyclerView listView;
    public BonusAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_detail);
        navigationBar = findViewById(R.id.navigationBar);
        listView = findViewById(R.id.listView);
        navigationBar.setTitle("红包详情");
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        listView.setLayoutManager(new LinearLayoutManager(this));

        JSONObject params = new JSONObject();
        // bonusId must be set before start; a value left from an earlier screen would fetch that
        // bonus instead.
        params.put("bid", bonusId);
        // The callback reports the bonus up to three times, the last once the users are loaded.
        HttpClient.request("bonus/detail", params, false, new BonusDetailCallback(LabelCatalog.getInstance(), new ObjectCallback() {
            @Override
            public void onComplete(Object obj, int code, String msg) {
                // Hops to the UI thread, since the views and adapter may only be touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error any adapter already set stays, so an earlier good report keeps
                        // showing.
                        if (code != 0) {
                            ToastUtil.showToast(msg);
                            return;
                        }
                        // A fresh adapter per report means each later, fuller bonus replaces the
                        // previous one rather than being merged with it.
                        adapter = new BonusAdapter((DKBonus) obj);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }));
    }
}
