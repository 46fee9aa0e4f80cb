/*
 * Shows one subject with a paged list of its comments, and lets the user comment, praise, report
 * and open a comment's reply screen. The subject arrives through static fields. onCreate binds the
 * views and listeners, then calls loadSubject. loadSubject draws any cached subject, then requests
 * a fresh one and the first page of comments. Successful responses store their data and call
 * updateUi, which builds the adapter on its first run and afterwards only swaps new data into it.
 * Tapping a comment's detail hands that comment to CommentDetailActivity through its static field
 * before starting it.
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
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import app.chat.core.ui.subject.SubjectCommentSendCallback;
import app.chat.core.ui.subject.SubjectCommentPraiseCallback;
import d.i.a.subject.CommentMenuListener;
import app.chat.core.ui.subject.ReportSubjectListener;
import app.chat.core.ui.subject.SubjectAdapter;
import chat.service.UserManager;
import chat.service.HttpClient;
import chat.service.ActivityNavigator;
import chat.service.SubjectController;
import chat.service.SubjectDetailCallback;
import chat.service.CommentListCallback;
import app.chat.ui.MessageDialog;
import app.chat.ui.AppUtils;
import app.chat.ui.KeyboardUtils;
import app.chat.ui.AudioRecorder;
import d.i.a.callback.ObjectCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailActivity extends BaseActivity {
    
    public CommentInputBar inputBar;
    public Button replyButton;
    public SubjectAdapter adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    
    /**
     * Next comment page to request. loadSubject resets it to 1 and each successful load adds one,
     * so after a refresh page 1 is fetched and load-more then asks for page 2.
     */
    public int page;
    /**
     * Starts empty so the adapter has a list before any page arrives; loadComments replaces it
     * with each response.
     */
    public List<DKComment> comments = new ArrayList<>();
    /**
     * Sent with every addComment call; the reply button resets it to 0.
     */
    public long replyTo;
    
    /**
     * Static so a caller can set the subject before starting this activity. A successful
     * subject/get replaces it with the fetched copy.
     */
    public static DKSubject subject;
    /**
     * Static id used by every request. It keeps its last value across instances, so with subject
     * null the requests use whatever id was left here, or 0 if none was ever set.
     */
    public static long subjectId;
    
    /**
     * Nothing is drawn until a subject exists. The work is posted to the UI thread so the request
     * callbacks can call this from any thread.
     */
    public void updateUi() {
        if (subject == null) { return; }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter and its row listeners are created once; later calls only refresh the
                // adapter's data.
                if (adapter == null) {
                    adapter = new SubjectAdapter(subject, comments);
                    recyclerView.setAdapter(adapter);
                    
                    adapter.menuClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row tag holds the DKComment. The title is the author's nickname
                            // plus the content cut by AppUtils.truncate with 7, and
                            // CommentMenuListener receives this activity and the comment.
                            DKComment comment = (DKComment)view.getTag();
                            MessageDialog.showChoiceDialog(UserManager.getInstance()
                                                           .getUser(comment.getFid()).fetchInfo()
                                                           .getNickName()
                                                           + ": " + AppUtils.truncate(comment.getContent(), 7),
                                                           null,
                                                           new String[]{"回复", "复制", "投诉"},
                                                           new CommentMenuListener(SubjectDetailActivity.this, comment));
                        }
                    };
                    
                    adapter.praiseClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DKComment reply = (DKComment)view.getTag();
                            // Untagged rows are ignored, so no praise request goes out without a
                            // comment.
                            if (reply != null) {
                                SubjectController.getInstance().praiseComment(reply.getIdx(), new SubjectCommentPraiseCallback(SubjectDetailActivity.this));
                            }
                        }
                    };
                    
                    adapter.detailClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The handoff through the static field has to happen before starting
                            // the activity, because CommentDetailActivity reads it from onCreate.
                            CommentDetailActivity.comment = (DKComment)view.getTag();
                            ActivityNavigator.getInstance().startActivity(CommentDetailActivity.class, 0, null, false);
                        }
                    };
                }
                
                adapter.subject = subject;
                adapter.comments = comments;
                adapter.notifyDataSetChanged();
                
                // Both indicators are finished on every update. loadSubject calls updateUi before
                // its requests, so with a cached subject a refresh indicator stops before the
                // response arrives.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
    
    public void loadSubject() {
        // With no cached subject nothing is drawn yet, and the request relies on subjectId as it
        // already stands.
        if (subject != null) {
            subjectId = subject.getIdx();
            updateUi();
        }
        
        SubjectController service = SubjectController.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object result, int error, String msg) {
                // Errors leave the subject and the screen unchanged.
                if (error == 0) {
                    subject = (DKSubject)result;
                    updateUi();
                }
            }
        };
        JSONObject params = new JSONObject();
        params.put("idx", subjectId);
        HttpClient.request("subject/get", params, false, new SubjectDetailCallback(service, callback));
        
        // A refresh restarts comment paging at the first page.
        page = 1;
        loadComments();
    }
    
    public void loadComments() {
        SubjectController service = SubjectController.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object result, int error, String msg) {
                // page advances only on success, so a failed load-more asks for the same page
                // again.
                if (error == 0) {
                    comments = (List<DKComment>)result;
                    updateUi();
                    
                    page++;
                }
            }
        };
        JSONObject params = new JSONObject();
        // Comments are looked up by the subject id under the key pid.
        params.put("pid", subjectId);
        params.put("page", page);
        HttpClient.request("subject/comment/gets", params, false, new CommentListCallback(service, callback));
    }
    
    public void reportSubject() {
        // Same ReportActivity handoff through static fields as for comments, with the subject id
        // as the target.
        ReportActivity.targetId = subjectId;
        ReportActivity.reportType = 3;
        ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
    }
    
    public void showInputBar() {
        inputBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        replyButton.setVisibility(View.INVISIBLE);
        inputBar.editText.requestFocus();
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
        
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        
        navigationBar.setTitle("帖子详情");
        navigationBar.setRightStyleText("投诉");
        navigationBar.rightClickListener = new ReportSubjectListener(this);
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        
        // The first load runs from onCreate, before the refresh listeners exist.
        loadSubject();
        
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadSubject();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadComments();
            }
        });
        
        inputBar.sendListener = new CommentInputBar.OnSendListener() {
            @Override
            public void onSend(CommentInputBar inputBar, String content) {
                // Blank text is dropped. Otherwise a HUD is shown and passed to the callback, and
                // the subject id and replyTo are sent along with the text.
                if (!AppUtils.isBlank(content)) {
                    ToastUtil.HudView hud = ToastUtil.showHud(false);
                    SubjectController.getInstance().addComment(subjectId, content, replyTo, "", new SubjectCommentSendCallback(SubjectDetailActivity.this, hud));
                }
            }
        };
        
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any reply target left from before, so this send goes out with replyTo 0.
                replyTo = 0;
                inputBar.setPlaceholder("评论一下吧");
                showInputBar();
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the keyboard and face panel close. Returning false leaves
                // scrolling and taps to the list.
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
