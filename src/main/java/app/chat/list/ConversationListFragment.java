/*
 * Shows the logged-in user's conversation list and keeps it current from server fetches and event
 * bus notifications. loadConversations asks the server for conversations newer than the latest
 * stored utime, guarded by the manager's loading flag, and its callback rereads the list from
 * ConversationManager and redraws it. refreshList rebuilds the adapter on the UI thread and pushes
 * the unread total to the tab and launcher badges. Listeners registered in onCreate react to
 * login, reconnect and message events, and onDestroy removes them again. onCreateView has to run
 * before any redraw, because refreshList uses the views it looks up.
 */
package app.chat.list;

import base.util.ViewUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKMessage;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.Action;
import chat.service.ActivityNavigator;
import chat.service.ConversationListCallback;
import chat.service.ConversationManager;
import chat.service.DatabaseHelper;
import chat.service.HttpClient;
import chat.service.MessageManager;
import chat.service.UserManager;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import d.i.a.fragment.BaseFragment;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ConversationListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced on every redraw rather than notified of changes.
     */
    public ConversationAdapter adapter;
    public ImageButton addButton;
    public ConstraintLayout emptyView;
    /**
     * Replaced wholesale by each load from ConversationManager; the new-message handler changes
     * its items in place before redrawing.
     */
    public List<DKConversation> conversations = new ArrayList();
    /**
     * Every listener this fragment registers, kept so that onDestroy can remove them from all
     * event types.
     */
    public List<EventBus.EventListener> eventListeners = new ArrayList<>();
    public RecyclerView conversationList;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView subtitleView;

    /**
     * The callback wrapped in ConversationListCallback runs onDone, which rereads the stored list
     * and redraws it.
     */
    public void loadConversations() {
        ConversationManager manager = ConversationManager.getInstance();
        Action callback = new Action() {
            @Override
            public void onDone() {
                ConversationListFragment.this.conversations = ConversationManager.getInstance().loadConversations();
                // Skips the redraw when the list is empty or the fragment is detached, since
                // refreshList needs getActivity() to post to the UI thread.
                if (ConversationListFragment.this.conversations.size() != 0 && ConversationListFragment.this.getActivity() != null) {
                    ConversationListFragment.this.refreshList();
                }
            }
        };
        // only one request runs at a time
        if (!manager.loading) {
            // The flag is set before the request is sent, so a second call made while it is true
            // sends nothing.
            manager.loading = true;
            // The newest stored conversation by utime sets lastTime, and with none stored lastTime
            // is sent as 0.
            DKConversation lastConversation = DatabaseHelper.getInstance().findOne(DKConversation.class, "order by utime desc limit 1");
            JSONObject params = new JSONObject();
            Long lastTime = lastConversation != null ? lastConversation.getUtime() : 0L;
            params.put("lastTime", lastTime);
            HttpClient.request("conversation/gets", params, false, new ConversationListCallback(manager, callback));
        }
    }

    /**
     * Returns the list so that onStart can tell whether anything is stored locally.
     */
    public List reloadConversations() {
        this.conversations = ConversationManager.getInstance().loadConversations();
        refreshList();
        return this.conversations;
    }

    /**
     * Reads the list on the calling thread and posts the view work to the UI thread; it calls
     * getActivity(), so the fragment has to be attached.
     */
    public void refreshList() {
        this.conversations = ConversationManager.getInstance().loadConversations();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversations.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                // A fresh adapter each time also resets the static list that the row click handler
                // reads.
                adapter = new ConversationAdapter(conversations);
                conversationList.setAdapter(adapter);
                // The cast requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                int unreadCount = ConversationManager.getInstance().unreadCount;
                // Pushes the total unread count to the main screen's tab badge and to the launcher
                // icon badge.
                ViewUtil.setTabBadge(activity, 0, unreadCount);
                ShortcutBadger.applyCount(activity, unreadCount);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view) {
        if (view == this.addButton) {
            ActivityNavigator.showChatMenu(getActivity(), this.addButton);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These listeners are registered in onCreate and unregistered in onDestroy, so they run
        // only while the fragment is attached.
        register("DKUserLoginSuccessKey", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                loadConversations();
            }
        });
        register("DKNeedRefreshConversationKey", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                loadConversations();
            }
        });
        register("DKUserReconnectedKey", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                // The view changes are posted to the UI thread because bus events can arrive on
                // other threads.
                ConversationListFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On reconnect, the spinner hides, the title is restored, and a fetch is
                        // started.
                        progressBar.setVisibility(View.GONE);
                        titleView.setText("消息");
                        ConversationListFragment.this.loadConversations();
                    }
                });
            }
        });
        register("DKUserStartReconnectKey", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                ConversationListFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stays visible until the reconnected event hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        titleView.setText("消息");
                    }
                });
            }
        });
        register("DKReceivedOffLineMessages", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                // Rereads the list from ConversationManager and redraws it, without any server
                // request.
                ConversationListFragment.this.reloadConversations();
            }
        });
        register("DKReceivedUpdateChatMessages", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                ConversationListFragment.this.reloadConversations();
            }
        });
        register("DKReceivedNewChatMessages", new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                DKMessage message = event.message;
                if (message == null) {
                    return;
                }
                // A null result means that no stored conversation matches the message, so a new
                // one is built and synced.
                DKConversation existing = message.fetchConversation();
                if (existing == null) {
                    // no local conversation yet: create one for this message
                    long tid = message.getTid();
                    // For a one-to-one message whose tid is this user, the sender's fid becomes
                    // the target: with tid 10, fid 42 and user 10, the conversation gets tid 42.
                    // Group messages keep their tid.
                    if (tid == UserManager.getInstance().getUserId() && message.getIsGroup() == 0) {
                        tid = message.getFid();
                    }
                    ConversationManager manager = ConversationManager.getInstance();
                    int isGroup = message.getIsGroup();
                    Action callback = new Action() {
                        @Override
                        public void onDone() {
                            ConversationListFragment.this.refreshList();
                        }
                    };
                    long userId = UserManager.getInstance().getUserId();
                    DKConversation conversation = new DKConversation();
                    // utime and ctime are both set to the same current time in whole seconds.
                    long now = System.currentTimeMillis() / 1000L;
                    conversation.setType(isGroup);
                    conversation.setTid(tid);
                    conversation.setFid(userId);
                    conversation.setUtime(now);
                    conversation.setCtime(now);
                    manager.syncConversations(Arrays.asList(new DKConversation[]{conversation}), callback);
                } else {
                    // Each loaded entry with the stored conversation's fid, tid and type gets one
                    // more unread, the new last message, and its type string as extra text.
                    for (DKConversation item : ConversationListFragment.this.conversations) {
                        if (item.getFid() == existing.getFid() && item.getTid() == existing.getTid() && item.getType() == existing.getType()) {
                            item.setUnread(item.getUnread() + 1);
                            item.setLastMessage(message);
                            item.setExtra(message.getMsgTypeString());
                        }
                    }
                    // The event comes from the socket's receive thread, so the list is redrawn on
                    // the UI thread.
                    ConversationListFragment.this.conversationList.post(new Runnable() {
                        @Override
                        public void run() {
                            ConversationListFragment.this.adapter = new ConversationAdapter(ConversationListFragment.this.conversations);
                            ConversationListFragment.this.conversationList.setAdapter(ConversationListFragment.this.adapter);
                        }
                    });
                }
                // Both branches end with a server fetch, which is skipped while the loading flag
                // is set; a non-empty result replaces the in-memory list changed above.
                ConversationListFragment.this.loadConversations();
            }
        });
    }

    /**
     * Registers the listener with the event bus and keeps it for onDestroy.
     */
    public void register(String type, EventBus.EventListener listener) {
        this.eventListeners.add(listener);
        EventBus.getInstance().register(type, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's listeners from each event type's vector by reaching into the
        // bus's listeners map directly.
        for (Vector<EventBus.EventListener> vector : EventBus.getInstance().listeners.values()) {
            vector.removeAll(this.eventListeners);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        this.conversationList = view.findViewById(R.id.conversation_list);
        this.addButton = view.findViewById(R.id.add_button);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.subtitleView = view.findViewById(R.id.text);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.titleView = view.findViewById(R.id.title);
        // The empty view and the spinner start hidden until refreshList or a reconnect event
        // changes them.
        this.emptyView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.addButton.setOnClickListener(this);
        // The subtitle shares the click listener, but onClick acts only on the add button.
        this.subtitleView.setOnClickListener(this);
        this.conversationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoggedIn() gates the server work, and fetches happen only when it returns true.
        if (ViewUtil.isLoggedIn()) {
            loadConversations();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ViewUtil.isLoggedIn()) {
            // Shows what is stored locally first, and only when nothing is stored does it fetch
            // from the server and connect the message service.
            List conversations = reloadConversations();
            if (conversations == null || conversations.size() == 0) {
                loadConversations();
                MessageManager.getInstance().connect();
            }
        }
    }
}
