/*
 * Shows one of two rankings, chosen with the slide bar in the navigation bar. Each slide calls
 * loadRank, which requests the matching list. A successful response stores rankType and rankData
 * and posts RankSetup to the UI thread to show them. The help button opens the score page in
 * DKWebActivity.
 */
package com.valbenix.norbezo.activity.mine;

import base.util.ViewUtil;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.DKWebActivity;
import com.valbenix.norbezo.utils.SlideBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.mine.RankAdapter;
import app.mine.RankSetup;
import d.i.a.callback.RequestCallback;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;

public class UserRankActivity extends BaseActivity {

    public RecyclerView rankList;

    public RankAdapter rankAdapter;
    /**
     * 0 for the property/score/rank list and 1 for gift/rank. It is set together with rankData, so
     * both describe the same response.
     */
    public int rankType;
    public JSONArray rankData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_rank);
        navigationBar = findViewById(R.id.product_navigation);
        rankList = findViewById(R.id.container);
        // The slide bar takes the title's place.
        navigationBar.titleText.setVisibility(View.GONE);
        navigationBar.slideBar.setVisibility(View.VISIBLE);
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        navigationBar.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help page address is ViewUtil's web base plus the page path.
                DKWebActivity.url = ViewUtil.getWebBase() + "chat/score.html";
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        };
        // Slide index 0 is the first tab and loads the score ranking. Any other index loads the
        // gift ranking.
        navigationBar.slideBar.setItemStrings(new String[]{"神秘值", "魅力值"});
        navigationBar.slideBar.listener = new SlideBar.SlideBarListener() {
            @Override
            public void onSlide(int index) {
               loadRank(index);
            }
        };
        // The first tab is loaded at start without waiting for a slide.
        loadRank(0);
        rankList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * A non-zero status leaves the previous rank data and screen as they were. Requests are not
     * cancelled, so after a quick switch whichever response arrives last decides what is shown.
     */
    public void loadRank(int index) {
        if (index == 0) {
            RequestCallback callback = new RequestCallback() {
                @Override
                public void requestCompleted(DKResponse response, DKRequest request, int statusCode, String error) {
                    if (statusCode == 0) {
                        rankType = 0;
                        rankData = (JSONArray) response.getData();
                        runOnUiThread(new RankSetup(UserRankActivity.this));
                    }
                }
            };
            JSONObject params = new JSONObject();
            HttpClient.request("property/score/rank", params, false, callback);
        } else {
            RequestCallback callback = new RequestCallback() {
                @Override
                public void requestCompleted(DKResponse response, DKRequest request, int statusCode, String error) {
                    if (statusCode == 0) {
                        rankType = 1;
                        rankData = (JSONArray) response.getData();
                        runOnUiThread(new RankSetup(UserRankActivity.this));
                    }
                }
            };
            JSONObject params = new JSONObject();
            HttpClient.request("gift/rank", params, false, callback);
        }
    }

}
