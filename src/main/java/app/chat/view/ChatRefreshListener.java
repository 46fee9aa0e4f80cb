/*
 * Forwards a pull-to-refresh gesture on the chat list to the activity's presenter, which loads the
 * next page of older history.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

public class ChatRefreshListener implements com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    public final ChatActivity activity;

    public ChatRefreshListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        activity.presenter.loadHistory();
    }
}
