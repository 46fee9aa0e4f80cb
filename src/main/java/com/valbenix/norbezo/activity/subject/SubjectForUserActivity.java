/*
 * Shows a paged list of posts with pull-to-refresh and load-more. loadSubjects sends one request
 * for the current page, choosing the endpoint by mode and passing a callback that carries the
 * refresh flag. That callback runs a result task on the UI thread. The task stops both refresh
 * indicators and, on success, clears the list for a refresh, appends the page, advances page and
 * calls bindAdapter. The right navigation action opens a second instance in commented mode.
 */
package com.valbenix.norbezo.activity.subject;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKSubject;

import com.alibaba.fastjson.JSONObject;
import d.i.a.subject.SubjectListAdapter;
import chat.service.UserManager;
import chat.service.HttpClient;
import chat.service.SubjectController;
import chat.service.ActivityNavigator;
import chat.service.MineSubjectListCallback;
import chat.service.UserSubjectListCallback;
import chat.service.CommentSubjectListCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists posts page by page from one of three sources chosen by the static listType. listType and
 * targetUserId are static, so they must be set before this activity starts; each instance keeps
 * the values it started with.
 */
public class SubjectForUserActivity extends BaseActivity {

    /**
     * Read once per instance into uid, and sent only with the other-user request.
     */
    public static long targetUserId;
    // 0: posts of another user, 1: own posts, 2: posts the current user commented on
    public static int listType;
    public final int mode = listType;
    public final long uid = targetUserId;
    /**
     * Filled only by the result tasks: refresh results clear it first, load-more results append to
     * it.
     */
    public List<DKSubject> subjects=new ArrayList<>();
    /**
     * The next page to request. It starts at 1, rises by one after each successful result and is
     * reset to 1 by pull-to-refresh, so the first load sends 1 and the following load-more sends
     * 2.
     */
    public int page = 1;
    public SubjectListAdapter adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;

    public void loadSubjects(boolean refresh) {

        // The three checks are exclusive, so at most one request goes out and only mode 0 sends
        // uid. Any other mode value sends nothing, so no result task ends the indicators.
        if (mode == 1) {
            SubjectController service = SubjectController.getInstance();
            MineSubjectCallback callback = new MineSubjectCallback(this, refresh);
            JSONObject params = new JSONObject();
            params.put("page", page);
            HttpClient.request("subject/mine", params, false, new MineSubjectListCallback(service, callback));
        }

        if (mode == 0) {
            SubjectController service = SubjectController.getInstance();
            UserSubjectCallback callback = new UserSubjectCallback(this, refresh);
            JSONObject params = new JSONObject();
            params.put("page", page);
            params.put("uid", uid);
            HttpClient.request("subject/user/gets", params, false, new UserSubjectListCallback(service, callback));
        }

        if (mode == 2) {
            SubjectController service = SubjectController.getInstance();
            CommentSubjectCallback callback = new CommentSubjectCallback(this, refresh);
            JSONObject params = new JSONObject();
            params.put("page", page);
            HttpClient.request("subject/comment/mine", params, false, new CommentSubjectListCallback(service, callback));

        }

    }

    /**
     * Builds a new adapter over the same subjects list on every call and sets it on the list view;
     * the result tasks call this after each successful page.
     */
    public void bindAdapter() {
        adapter = new SubjectListAdapter(subjects);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_for_user);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        navigationBar = findViewById(R.id.navigationBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        // Overwrites the shared statics, then opens another instance in commented mode.
        navigationBar.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectForUserActivity.targetUserId= UserManager.getInstance().getUserId();
                SubjectForUserActivity.listType=2;
                ActivityNavigator.getInstance().startActivity(SubjectForUserActivity.class,0,null,false);

            }
        };

        // The first load runs with page 1 and refresh true; when it succeeds, page moves to 2 for
        // the next load-more.
        loadSubjects(true);

        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // page is reset before the request so that the first page is fetched, and the
                // refresh result then replaces the list.
                page = 1;
                loadSubjects(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // the page number is advanced after each successful load
                loadSubjects(false);
            }
        });

        // Titles follow the static listType, and only own-posts mode gets the right action text
        // that leads to commented posts.
        if(listType==0){
            navigationBar.setTitle("他的帖子");
        }

        if(listType==1){
            navigationBar.setRightStyleText("评论的帖子");
            navigationBar.setTitle("我的帖子");

        }

        if(listType==2){
            navigationBar.setTitle("评论过的帖子");
        }
    }
}
