/*
 * Shows a paged list of posts in a RecyclerView inside a pull-to-refresh layout. Pulling down and
 * resuming the fragment both call loadSubjects(true), which asks for page 0; loading more asks for
 * the page held in pageIndex, anchored on the controller's lastIdx. Each answer comes back through
 * SubjectPageCallback and is applied on the UI thread. It either replaces or extends the shared
 * subjects list that SubjectListAdapter draws.
 */
package app.chat.core.ui.subject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.subject.SubjectSendActivity;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.utils.ToastUtil;

import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import chat.service.SubjectController;
import chat.service.SubjectPageCallback;
import d.i.a.callback.ObjectCallback;
import d.i.a.fragment.BaseFragment;
import d.i.a.subject.SubjectListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts tab: everyone's posts, newest first, a page at a time, and the button that opens the
 * compose screen.
 */
public class SubjectFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public ImageButton sendButton;
    public SubjectListAdapter adapter;
    /**
     * The adapter is given this same list object, so the list is cleared and extended in place and
     * never replaced.
     */
    public List<DKSubject> subjects = new ArrayList<>();
    /**
     * Pages shown since the last refresh. Page 0 is the newest; later pages count back from the
     * controller's lastIdx (the last post of page 0), so new posts do not shift them.
     */
    public int pageIndex;

    /**
     * A refresh resets the page to 0 before the request is built. pageIndex only advances after a
     * successful answer, so a page that failed is asked for again on the next load-more.
     */
    public void loadSubjects(final boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }
        SubjectController service = SubjectController.getInstance();
        JSONObject params = new JSONObject();
        params.put("page", pageIndex);
        // Page 0 carries no lastIdx. For example, after a refresh pageIndex is 1, so load-more
        // sends page 1 together with lastIdx.
        if (pageIndex > 0) {
            params.put("lastIdx", service.lastIdx);
        }
        // SubjectPageCallback receives the page number as it was when the request was made.
        HttpClient.request("subject/gets", params, false, new SubjectPageCallback(service, new ObjectCallback() {
            @Override
            public void onComplete(final Object object, final int code, final String msg) {
                // An answer that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both spinners are stopped whichever load was asked for, because one
                        // handler serves refresh and load-more alike.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (code != 0) {
                            ToastUtil.showToast(msg);
                            return;
                        }
                        // The old list is cleared only once the new page has arrived, so a failed
                        // refresh keeps what was already shown.
                        if (refresh) {
                            subjects.clear();
                        }
                        subjects.addAll((List<DKSubject>) object);
                        pageIndex++;
                        // notifyDataSetChanged redraws every row, because a refresh can replace
                        // the whole list.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, pageIndex));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        sendButton = view.findViewById(R.id.send_subject_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SubjectListAdapter(subjects);
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.getInstance().startActivity(SubjectSendActivity.class, 0, null, false);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadSubjects(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadSubjects(false);
            }
        });
        return view;
    }

    /**
     * Loads the newest posts, also on coming back from the compose screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSubjects(true);
    }
}
