package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

/**
 * Pull-to-refresh hook that loads the next page of older history through the activity's presenter.
 */
public class ChatRefreshListener implements d.k.a.b.b.c.f_2 {

    public final ChatActivity activity;

    public ChatRefreshListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(d.k.a.b.b.a.f_2 refreshLayout) {
        activity.presenter.loadHistory();
    }
}
