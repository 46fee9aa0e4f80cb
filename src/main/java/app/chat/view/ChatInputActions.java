package app.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valbenix.norbezo.activity.bonus.BonusSendActivity;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.chat.InputBar;
import com.valbenix.norbezo.activity.chat.InputRecordView;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import d.i.a.callback.ResultCallback;
import chat.service.ActivityNavigator;
import chat.service.UserManager;
import app.chat.ui.ImageLoader;
import app.chat.ui.MessageTextParser;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles input bar actions for the chat screen. Most targets read static fields, which must be
 * set before each screen starts.
 */
public class ChatInputActions implements InputBar.InputListener
{
	public final ChatActivity activity;
	public ChatInputActions (ChatActivity activity)
	{
		this.activity = activity;
	}

	public void onRecordTouch(final Button button, int state)
	{
		// A press restores the record view, and any other state switches it to the
		// release-to-cancel hint.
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
	 * Mode values: 0 album, 1 camera capture, 2 gift, 3 bonus, 4 voice invitation.
	 */
	public void onMoreAction(InputBar bar, final Button button, int mode)
	{
		if (mode == 0)
		{
			//获取相册
			d.j.a.a.f0 selector = new d.j.a.a.f0(activity);
			d.j.a.a.e0 model = new d.j.a.a.e0(selector, 0);
			model.c(true);
			PictureSelectionConfig config = model.a;
			config.t = 9;
			config.E = 4;
			config.o0 = false;
			config.V = true;
			model.b(true);
			PictureSelectionConfig config1 = model.a;
			config1.U = false;
			config1.S = false;
			model.d(new ImageLoader());
			// 188 is the request code the selection result comes back with.
			model.a(188);
		}
		if (mode == 1)
		{
			//获取图片或者视频
			WeakReference<Activity> activityReference = new WeakReference<>(activity);
			WeakReference<Fragment> fragmentReference = new WeakReference<>(null);
			PictureSelectionConfig.j();
			PictureSelectionConfig config = PictureSelectionConfig.b_2.a;
			config.c = true;
			config.b = 1;
			ImageLoader engine = new ImageLoader();
			if (PictureSelectionConfig.P0 != engine)
			{
				PictureSelectionConfig.P0 = engine;
			}
			// Rapid repeated taps are dropped, so the camera screen opens only once.
			if (!ToastUtil.isFastClick())
			{
				Activity current = activityReference.get();
				if (current != null)
				{
					Intent intent;
					if (config.c && config.Q)
					{
						intent = new Intent(current, PictureCustomCameraActivity.class);
					}
					else
					{
						intent = new Intent(current,
								config.c ? PictureSelectorCameraEmptyActivity.class
								: config.O ? PictureSelectorWeChatStyleActivity.class : PictureSelectorActivity.class);
					}
					Fragment fragment = fragmentReference.get();
					if (fragment != null)
					{
						// The result comes back under request code 909.
						fragment.startActivityForResult(intent, 909);
					}
					else
					{
						current.startActivityForResult(intent, 909);
					}
					PictureWindowAnimationStyle style = config.g;
					int enterAnim;
					// Falls back to the default enter animation when no style is set or it gives
					// 0.
					if (style == null || (enterAnim = style.b) == 0)
					{
						enterAnim = R.anim.picture_anim_enter;
					}
					current.overridePendingTransition(enterAnim, R.anim.picture_anim_fade_in);
				}
			}
		}
		if (mode == 2)
		{
			//送礼物
			if (ChatActivity.isGroup)	//选择群内用户
			{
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
						int minibarType = GiftSendActivity.minibarType;
						ActivityNavigator.getInstance().startActivity(GiftSendActivity.class, 0, null, false);
					}

					@Override
					public void onSelectionConfirmed(List<DKUser> users, SelectUserActivity activity)
					{
					}

				};
				ActivityNavigator.getInstance().startActivity(SelectUserActivity.class, 0, null, false);
			}
			else	//直接发送私聊
			{
				// In a private chat, the chat partner is the receiver.
				GiftSendActivity.receiverId = ChatActivity.targetId;
				int minibarType = GiftSendActivity.minibarType;
				ActivityNavigator.getInstance().startActivity(GiftSendActivity.class, 0, null, false);
			}
		}
		if (mode == 3)
		{
			//发红包
			if (ChatActivity.isGroup)
			{
				// 2 means a group bonus and 1 a private one. BonusSendCallback sends this value as
				// "type".
				BonusSendActivity.bonusCount = 2;
			}
			else
			{
				BonusSendActivity.bonusCount = 1;
			}
			BonusSendActivity.bonusTotal = ChatActivity.targetId;
			ActivityNavigator.getInstance().startActivity(BonusSendActivity.class, 0, null, false);
		}
		if (mode == 4){
			//语音邀请
			ActivityNavigator nav = ActivityNavigator.getInstance();
			if (!nav.checkPermissions(2))
			{
				String className = activity.className;
				return;
			}
			// The room is keyed by the current user's id, and the invitation message carries that
			// id as "roomId".
			ActivityNavigator.getInstance().mainActivity.createRoom((int)UserManager.getInstance().getUserId(), new ResultCallback(){

					@Override
					public void onComplete(int code, String message)
					{
						// The message is sent only after room creation completes, whatever code is
						// returned.
						DKMessage msg = new DKMessage(ChatActivity.targetId, UserManager.getInstance().getUserId(), 2, 13);
						d.a.a.e_2 dict1 = new d.a.a.e_2();
						Long rid = UserManager.getInstance().getUserId();
						dict1.g.put("roomId", rid);
						msg.setContent(dict1.a());
						msg.setIsGroup(ChatActivity.isGroup ? 1 : 0);
						activity.presenter.sendMessage(msg);
					}
				});
		}
	}

	public void onSendText(InputBar bar, String text)
	{
		final MessageController pst = activity.presenter;
		final List<DKUser> or = activity.inputBar.mentionedUsers;
		DKMessage msg = new DKMessage(pst.targetId, UserManager.getInstance().getUserId(), 2, 0);
		msg.setIsGroup(pst.isGroup ?1 :0);
		msg.setAttributedText(new MessageTextParser());

		// Each mentioned user becomes an entry such as {idx, text: "@name "}, and the entries go
		// into the message extra.
		d.a.a.b_2 ar = new d.a.a.b_2();
		// With no mentions list, no extra is set at all.
		if (or != null)
		{
			for (DKUser e : or)
			{
				d.a.a.e_2 dic = new d.a.a.e_2();
				Long usr_idx = e.getIdx();
				dic.g.put("idx", usr_idx);
				String name = String.format("@%s ", e.getInfo().getNickName());
				dic.g.put("text", name);
				ar.g.add(dic);
			}
			msg.setExtra(ar.a());
		}
		msg.setContent(text);
		pst.sendMessage(msg);
	}
}
