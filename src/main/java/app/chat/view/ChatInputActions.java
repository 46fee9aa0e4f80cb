/*
 * Handles the chat input bar's callbacks: the touch states of hold-to-record, the more-panel
 * actions chosen by a mode number, and sending typed text. Mode 0 opens the gallery, 1 the camera,
 * 2 the gift flow, 3 the bonus flow and 4 a voice invite; any other mode does nothing. Screens
 * opened here get their parameters through static fields set just before ActivityNavigator starts
 * them, so those assignments must stay ahead of each start call. Text and voice-invite messages
 * are built as DKMessage objects and handed to the activity's presenter to send.
 */
package app.chat.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.valbenix.norbezo.activity.bonus.BonusSendActivity;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.chat.InputBar;
import com.valbenix.norbezo.activity.chat.InputRecordView;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import d.i.a.callback.ResultCallback;
import chat.service.ActivityNavigator;
import chat.service.UserManager;
import app.chat.ui.GlideEngine;
import app.chat.ui.MessageTextParser;

import java.util.List;

public class ChatInputActions implements InputBar.InputListener
{
	public final ChatActivity activity;
	public ChatInputActions (ChatActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Only a press down resets the record overlay; any other state switches it to its cancel look
	 * with a hint telling the user that releasing the finger cancels sending.
	 */
	public void onRecordTouch(final Button button, int state)
	{
		if (state == MotionEvent.ACTION_DOWN)
		{
			activity.recordView.reset();
		}
		else
		{
			InputRecordView recordView = activity.recordView;
			recordView.recordingView.setVisibility(View.INVISIBLE);
			recordView.volumeView.setVisibility(View.INVISIBLE);
			recordView.cancelView.setVisibility(View.VISIBLE);
			recordView.hintText.setText("松开手指,取消发送");
		}
	}

	/**
	 * Each mode is tested in its own if, so exactly one branch runs for modes 0 to 4 and the rest
	 * run none.
	 */
	public void onMoreAction(InputBar bar, final Button button, int mode)
	{
		// Gallery mode picks images and videos together, at most 9 items, GIFs allowed, with no
		// camera inside the picker and no compression; the result returns to the activity under
		// CHOOSE_REQUEST.
		if (mode == 0)
		{
			//获取相册
			PictureSelector.create(activity).openGallery(PictureConfig.TYPE_ALL).isWithVideoImage(true).maxSelectNum(9).imageSpanCount(4)
					.isReturnEmpty(false).isGif(true).isOriginalImageControl(true).isCamera(false).isCompress(false)
					.loadImageEngine(new GlideEngine())
					.forResult(PictureConfig.CHOOSE_REQUEST);
		}
		if (mode == 1)
		{
			//获取图片或者视频
			// The camera result comes back under request code 909.
			PictureSelector.create(activity).openCamera(PictureConfig.TYPE_IMAGE).loadImageEngine(new GlideEngine()).forResult(PictureConfig.REQUEST_CAMERA);
		}
		if (mode == 2)
		{
			//送礼物
			if (ChatActivity.isGroup)	//选择群内用户
			{
				// In a group the gift first needs one recipient: the picker is set to single
				// select with no done button, over the current group, and its listener opens the
				// gift screen for the picked user with the group id.
				SelectUserActivity.multiSelect = false;
				SelectUserActivity.noDoneButton = true;
				SelectUserActivity.minCount = 1L;
				SelectUserActivity.groupId = ChatActivity.targetId;
				SelectUserActivity.selectMode = 2L;
				SelectUserActivity.selectionListener = new SelectUserActivity.SelectionListener(){

					@Override
					public void onUserPicked(DKUser user, SelectUserActivity activity)
					{
						GiftSendActivity.receiverId = user.getIdx();
						GiftSendActivity.groupId = ChatActivity.targetId;
						ActivityNavigator.getInstance().startActivity(GiftSendActivity.class, 0, null, false);
					}

					// This single-select picker never needs a confirmed list, so this callback
					// does nothing.
					@Override
					public void onSelectionConfirmed(List<DKUser> users, SelectUserActivity activity)
					{
					}

				};
				ActivityNavigator.getInstance().startActivity(SelectUserActivity.class, 0, null, false);
			}
			else	//直接发送私聊
			{
				// In a private chat the chat partner is the gift recipient directly, with no
				// picker step.
				GiftSendActivity.receiverId = ChatActivity.targetId;
				ActivityNavigator.getInstance().startActivity(GiftSendActivity.class, 0, null, false);
			}
		}
		// The bonus type is 2 in groups and 1 in private chats; the target is the chat id either
		// way.
		if (mode == 3)
		{
			//发红包
			if (ChatActivity.isGroup)
			{
				BonusSendActivity.bonusType = 2;
			}
			else
			{
				BonusSendActivity.bonusType = 1;
			}
			BonusSendActivity.targetId = ChatActivity.targetId;
			ActivityNavigator.getInstance().startActivity(BonusSendActivity.class, 0, null, false);
		}
		if (mode == 4){
			//语音邀请
			ActivityNavigator nav = ActivityNavigator.getInstance();
			// If permission check 2 fails, the voice invite stops here and no room is joined.
			if (!nav.checkPermissions(2))
			{
				return;
			}
			// The room number is the user's own id narrowed to int; the invite message is built
			// only in the callback, after the join reports back.
			ActivityNavigator.getInstance().mainActivity.joinLiveRoom((int)UserManager.getInstance().getUserId(), new ResultCallback(){

					@Override
					public void onComplete(int code, String message)
					{
						// The invite's content is a JSON object holding the sender's own id as
						// roomId, e.g. {"roomId":1024} for user 1024, and its group flag follows
						// the current chat.
						DKMessage msg = new DKMessage(ChatActivity.targetId, UserManager.getInstance().getUserId(), 2, 13);
						com.alibaba.fastjson.JSONObject content = new com.alibaba.fastjson.JSONObject();
						Long roomId = UserManager.getInstance().getUserId();
						content.put("roomId", roomId);
						msg.setContent(content.toJSONString());
						msg.setIsGroup(ChatActivity.isGroup ? 1 : 0);
						activity.presenter.sendMessage(msg);
					}
				});
		}
	}

	/**
	 * Builds a text message to the presenter's target, taking the group flag from the presenter,
	 * attaches any mentions as extra, then sends it.
	 */
	public void onSendText(InputBar bar, String text)
	{
		final MessageController presenter = activity.presenter;
		final List<DKUser> mentioned = activity.inputBar.mentionedUsers;
		DKMessage msg = new DKMessage(presenter.targetId, UserManager.getInstance().getUserId(), 2, 0);
		msg.setIsGroup(presenter.isGroup ?1 :0);
		msg.setAttributedText(new MessageTextParser());

		com.alibaba.fastjson.JSONArray mentions = new com.alibaba.fastjson.JSONArray();
		// Extra is written only when the mention list is not null; an empty list still writes
		// "[]".
		if (mentioned != null)
		{
			for (DKUser user : mentioned)
			{
				com.alibaba.fastjson.JSONObject mention = new com.alibaba.fastjson.JSONObject();
				Long userId = user.getIdx();
				mention.put("idx", userId);
				// Each mention records the user id and its display text with a trailing space,
				// e.g. nickname Lee with id 7 gives {"idx":7,"text":"@Lee "}.
				String name = String.format("@%s ", user.getInfo().getNickName());
				mention.put("text", name);
				mentions.add(mention);
			}
			msg.setExtra(mentions.toJSONString());
		}
		msg.setContent(text);
		presenter.sendMessage(msg);
	}
}
