/*
 * Handles the long-press menu of a chat message row: item id 1 recalls the message, 2 deletes it
 * and 3 copies its text. These ids match the items built in MessageViewHolder's long-click
 * handler. Each action works on the holder's current message and the chat activity's presenter.
 */
package app.chat.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.MainHandler;
import chat.service.ChatSocketManager;
import chat.service.DatabaseHelper;
import chat.service.UserManager;

public class MessageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MessageViewHolder holder;

    public MessageMenuListener(MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // A recall is sent only for the user's own messages. It is a new message whose
                // content is JSON with the recalled message's uuid, a notice text with the
                // sender's nickname, status 1 and the current user id as fid. It goes out over the
                // socket, and nothing local is changed here.
                if (holder.message.getIsSelf() == 1) {
                    // send a recall notice for this message
                    MessageController presenter = holder.activity.presenter;
                    DKMessage target = holder.message;
                    String content = String.format("%s 撤回了一条消息",
                            UserManager.getInstance().getUser(target.getFid()).getInfo().getNickName());
                    DKMessage recall = new DKMessage(presenter.targetId, UserManager.getInstance().getUserId(), 3, 9);
                    recall.setIsGroup(presenter.isGroup ? 1 : 0);
                    com.alibaba.fastjson.JSONObject payload = new com.alibaba.fastjson.JSONObject();
                    String uuid = target.getUuid();
                    payload.put("uuid", uuid);
                    payload.put("content", content);
                    Integer status = 1;
                    payload.put("status", status);
                    Long fid = UserManager.getInstance().getUserId();
                    payload.put("fid", fid);
                    recall.setContent(payload.toJSONString());
                    ChatSocketManager.getInstance().sendAsync(recall);
                }
                break;
            case 2: {
                // delete message
                MessageController presenter = holder.activity.presenter;
                DKMessage target = holder.message;
                // Status 2 is saved to the database rather than removing the row; the task below
                // drops the message from the in-memory list.
                target.setStatus(2);
                DatabaseHelper.getInstance().saveMessage(target);
                MainHandler mainHandler = MainHandler.instance;
                RemoveMessageTask task = new RemoveMessageTask(presenter, target);
                mainHandler.handler.post(task);
                break;
            }
            case 3:
                // The raw message content is copied as plain text. The menu offers copy only for
                // ctype 0 messages.
                ClipData data = ClipData.newPlainText("norbezo_text_msg", holder.message.getContent());
                ClipboardManager manager = (ClipboardManager) holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(data);
                ToastUtil.showToast("复制成功");
                break;
        }

        // Returning false reports the item click as not consumed.
        return false;
    }
}
