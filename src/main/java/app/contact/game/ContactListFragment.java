/*
 * Shows the contact list in a pull-to-refresh RecyclerView. A fetch through RelationManager runs
 * when the view is created, on pull-to-refresh and on the reply and refresh-needed events, and
 * each completion calls updateList, which reloads relations from the local database and rebuilds
 * the adapter on the UI thread. onStart and onResume, the latter only when logged in, call
 * updateList without fetching. Incoming friend applications raise the unread count stored under
 * DKUnreadNewFriendNumber, shown as the badge on tab 1 and cleared by ContactApplyRequestCallback.
 */
package app.contact.game;

import base.util.ViewUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;
import d.i.a.fragment.BaseFragment;
import chat.service.ActivityNavigator;
import chat.service.DatabaseHelper;
import chat.service.RelationManager;
import app.chat.ui.Event;
import app.chat.ui.EventBus;

import java.util.List;

public class ContactListFragment extends BaseFragment {
    public ImageButton addButton;
    public ContactListAdapter contactAdapter;
    public boolean loading;
    /**
     * Raw list read by updateList from the database and handed to each new adapter.
     */
    public List relations;
    public RecyclerView recyclerView;
    public com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;

    public void requestRelations() {
            // The current loading flag is passed along; the callback reloads the local list
            // whatever the result.
            RelationManager.getInstance().fetchRelations(1, this.loading, new ObjectCallback() {
                @Override
                public void onComplete(Object object, int statusCode, String errorMessage) {
                    // A failure shows the server's message; either way the local list is reloaded,
                    // which also ends the pull-to-refresh indicator.
                    if (statusCode != 0)
                        ToastUtil.showToast(errorMessage);
                    updateList();
                }
            });
    }

    /**
     * Reads the local database on the caller's thread, then rebuilds the adapter on the UI thread.
     * A fragment detached by then has no list to rebuild.
     */
    public void updateList() {
        this.relations = DatabaseHelper.getInstance().findRelations();
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter and layout manager replace the old ones on every update instead of
                // notifying the existing adapter.
                contactAdapter = new ContactListAdapter(relations);
                recyclerView.setAdapter(contactAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        recyclerView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.showChatMenu(ContactListFragment.this.getActivity(), ContactListFragment.this.addButton);
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                ContactListFragment contactListFragment = ContactListFragment.this;
                contactListFragment.loading = true;
                contactListFragment.requestRelations();
            }
        });
        // The first fetch starts only after recyclerView and refreshLayout are assigned above,
        // since updateList uses both once the fetch completes.
        this.loading = true;
        requestRelations();
        EventBus.getInstance().register("DKReceivedNewFriendApplyMessage", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                ContactListFragment contactListFragment = ContactListFragment.this;
                // Without an activity there is no tab to badge, so the event is dropped and the
                // count is not raised.
                if (contactListFragment.getActivity() == null) {
                    return;
                }
                // The stored count is read, raised by one and written back, for example 2 becomes
                // 3, then shown on tab 1; the host must be a MainActivity for the cast.
                long unreadCount = ViewUtil.getPreferences().getLong("DKUnreadNewFriendNumber", 0L) + 1;
                ViewUtil.getEditor().putLong("DKUnreadNewFriendNumber", unreadCount).commit();
                ViewUtil.setTabBadge((MainActivity) contactListFragment.getActivity(), 1, (int) unreadCount);
            }
        });
        EventBus.getInstance().register("DKReceivedNewFriendApplyReplyMessage", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                requestRelations();
            }
        });
        EventBus.getInstance().register("DKNeedRefreshContactsList", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                requestRelations();
            }
        });
        // Shows the stored unread count as soon as the view is built, 0 when none was stored; this
        // cast also needs a MainActivity host.
        ViewUtil.setTabBadge((MainActivity) getActivity(), 1, (int) ViewUtil.getPreferences().getLong("DKUnreadNewFriendNumber", 0L));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ViewUtil.isLoggedIn()) {
            return;
        }
        updateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateList();
    }
}
