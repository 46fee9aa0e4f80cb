/*
 * Shows one comment with a paged list of its replies, and lets the user reply to it, praise rows,
 * open a per-row menu or report it. The comment arrives through the static comment field, which
 * the document's SubjectDetailActivity sets before starting this screen. onCreate binds the views
 * and listeners, then calls loadComment. loadComment draws the cached comment at once, then
 * requests a fresh copy and the first page of replies. Each successful response stores its data in
 * a field and calls updateUi. Pull-to-refresh repeats loadComment, and load-more calls loadReplies
 * for the next page.
 */
package com.valbenix.norbezo.activity.subject;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import app.chat.core.ui.subject.ReportCommentListener;
import app.chat.core.ui.subject.CommentPraiseCallback;
import app.chat.core.ui.subject.CommentChoiceListener;
import app.chat.core.ui.subject.CommentSendCallback;
import app.chat.core.ui.subject.CommentAdapter;
import chat.service.CommentListCallback;
import chat.service.UserManager;
import chat.service.HttpClient;
import chat.service.ActivityNavigator;
import chat.service.SubjectController;
import chat.service.SingleCommentCallback;
import app.chat.ui.MessageDialog;
import app.chat.ui.AppUtils;
import app.chat.ui.AudioRecorder;
import app.chat.ui.KeyboardUtils;
import d.i.a.callback.ObjectCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseActivity {
    
    public CommentInputBar inputBar;
    public Button replyButton;
    public CommentAdapter adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    
    /**
     * Next reply page to request. loadComment resets it to 1 and each successful reply load adds
     * one: after a refresh, page 1 is fetched, page becomes 2, and the next load-more asks for
     * page 2.
     */
    public int page;
    /**
     * Starts empty so the adapter has a list before any reply page has arrived.
     */
    public List<DKComment> replies = new ArrayList<>();
    /**
     * Sent with every addComment call. The reply button sets it to commentId; until something sets
     * it, it stays 0.
     */
    public long replyTo;
    /**
     * Copied from comment in loadComment. loadReplies does nothing while it is 0, so load-more has
     * no effect until a comment has been loaded.
     */
    public long commentId;
    
    /**
     * Static so another screen can hand over the comment before starting this activity. It
     * outlives this instance, and a successful subject/comment/get replaces it with the fetched
     * copy.
     */
    public static  DKComment comment;
    
    /**
     * Does nothing while comment is null. Otherwise it posts the redraw to the UI thread, so the
     * request callbacks can call it whatever thread they run on.
     */
    public void updateUi() {
        if (comment == null) { return; }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter and its listeners are built only on the first call. Later calls only
                // swap in the newest data and reply count.
                navigationBar.setTitle(comment.getReplyCount() + "条回复");
                if (adapter == null) {
                    adapter = new CommentAdapter(comment, replies);
                    recyclerView.setAdapter(adapter);
                    
                    adapter.menuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each row carries its DKComment as the view tag. The dialog title is
                            // the author's nickname plus the content cut by AppUtils.truncate with
                            // 7, and the choice listener receives this activity and the tapped
                            // comment.
                            DKComment comment = (DKComment)view.getTag();
                            MessageDialog.showChoiceDialog(UserManager.getInstance()
                                                           .getUser(comment.getFid()).fetchInfo()
                                                           .getNickName()
                                                           + ": " + AppUtils.truncate(comment.getContent(), 7),
                                                           null,
                                                           new String[]{"回复", "复制", "投诉"},
                                                           new CommentChoiceListener(CommentDetailActivity.this, comment));
                        }
                    };
                    
                    adapter.praiseClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DKComment reply = (DKComment)view.getTag();
                            // Rows without a tag are ignored, so no praise request goes out
                            // without a comment.
                            if (reply != null) {
                                SubjectController.getInstance().praiseComment(reply.getIdx(), new CommentPraiseCallback(CommentDetailActivity.this));
                            }
                        }
                    };
                }
                
                adapter.comment = comment;
                adapter.replies = replies;
                adapter.notifyDataSetChanged();
                
                // Both indicators are finished on every update, whichever gesture started it.
                // loadComment calls updateUi before sending its requests, so a refresh indicator
                // ends as soon as the cached comment is drawn.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
    
    /**
     * Needs comment to be set; without it nothing is requested and commentId keeps its previous
     * value.
     */
    public void loadComment() {
        if (comment == null) { return; }
        
        commentId = comment.getIdx();
        updateUi();
        
        SubjectController service = SubjectController.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object result, int error, String msg) {
                // On error the cached comment stays and the screen is not redrawn.
                if (error == 0) {
                    comment = (DKComment)result;
                    updateUi();
                }
            }
        };
        JSONObject params = new JSONObject();
        params.put("idx", commentId);
        HttpClient.request("subject/comment/get", params, false, new SingleCommentCallback(service, callback));
        
        // A refresh restarts paging at the first page before asking for replies.
        page = 1;
        loadReplies();
    }
    
    public void loadReplies() {
        if (commentId == 0) { return; }
        
        SubjectController service = SubjectController.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object result, int error, String msg) {
                // page advances only on success, so a failed load-more asks for the same page
                // again.
                if (error == 0) {
                    replies = (List<DKComment>)result;
                    updateUi();
                    
                    page++;
                }
            }
        };
        JSONObject params = new JSONObject();
        params.put("idx", commentId);
        params.put("page", page);
        HttpClient.request("subject/comment/reply/gets", params, false, new CommentListCallback(service, callback));
    }
    
    public void reportComment() {
        // Passes the target through ReportActivity's static fields, which must be set before the
        // navigator starts it.
        ReportActivity.targetId = commentId;
        ReportActivity.reportType = 3;
        ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
    }
    
    public void showInputBar() {
        inputBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        replyButton.setVisibility(View.INVISIBLE);
        inputBar.editText.requestFocus();
        // Focus is requested first so the soft keyboard opens attached to the edit text.
        KeyboardUtils.inputMethodManager.showSoftInput(inputBar.editText, 0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        inputBar = findViewById(R.id.input_bar);
        replyButton = findViewById(R.id.reply_button);
        replyButton.setText("回复该评论");
        
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        
        navigationBar.rightClickListener = new ReportCommentListener(this);
        navigationBar.setRightStyleText("投诉");
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        
        // Runs before the refresh listeners are attached, so the first load comes from onCreate
        // rather than from a gesture.
        loadComment();
        
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadComment();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadReplies();
            }
        });
        
        inputBar.sendListener = new CommentInputBar.OnSendListener() {
            @Override
            public void onSend(CommentInputBar inputBar, String content) {
                // Blank text sends nothing. Otherwise a progress HUD is shown and handed to the
                // send callback, with the comment's getPid value, the text and replyTo.
                if (!AppUtils.isBlank(content)) {
                    ToastUtil.HudView hud = ToastUtil.showHud(false);
                    SubjectController.getInstance().addComment(comment.getPid(), content, replyTo, null, new CommentSendCallback(CommentDetailActivity.this, hud));
                }
            }
        };
        
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies to the comment itself, whatever row was answered before.
                replyTo = commentId;
                inputBar.setPlaceholder("回复评论");
                showInputBar();
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only on finger lift are the keyboard and face panel hidden. Returning false lets
                // the list still scroll and handle taps.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputBar.editText.clearFocus();
                    KeyboardUtils.hideKeyboard(inputBar.editText);
                    inputBar.faceView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared audio recorder when this screen is destroyed.
        AudioRecorder.instance.stop();
    }
}
