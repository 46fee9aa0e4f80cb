/*
 * Runs a voice chat room on the TRTC SDK. onCreate binds the controls and nine hidden participant
 * tiles, then fetchSign gets a user signature from preferences or from the server; only after that
 * does startRoom enter the room, register SDK callbacks and wire the buttons. Each participant is
 * kept in userInfos and given the first hidden tile in headOrder, while volume and network-quality
 * callbacks update those entries and refreshHeads redraws every tile. The static userId and roomId
 * are read at room entry. The static minimized flag lets the close button end this screen while
 * the call keeps running, whereas hangup, or destruction while not minimized, leaves the room.
 */
package com.valbenix.norbezo.activity.liveCall;

import base.util.ViewUtil;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.RTUserInfo;
import com.valbenix.norbezo.utils.ToastUtil;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;
import app.chat.ui.AppUtils;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import chat.service.UserManager;

import java.util.ArrayList;
import java.util.List;

public class RTVoiceActivity extends BaseActivity {
    /**
     * Set by the close button and cleared by hangup. onDestroy skips teardown while it is true, so
     * the call outlives this activity.
     */
    public static boolean minimized;
    public TextView titleText;
    public TextView micStatusText;
    public TextView speakerStatusText;
    public ImageView closeButton;
    public ConstraintLayout micButton;
    public ConstraintLayout speakerButton;
    public ConstraintLayout hangupButton;
    public ImageView speakerIcon;
    public ImageView micIcon;
    public TRTCCloud trtcCloud;
    /**
     * Mirrors the mic button's state. Each tap flips it and mutes or unmutes local audio to match.
     */
    public boolean micOn = true;
    public boolean speakerOn = true;
    /**
     * Local user's id. It is passed to TRTC as a decimal string and used to add the local user's
     * own tile.
     */
    public static long userId;
    public static int roomId;

    public String userSig;
    public List<RTUserHeadView> headViews;
    /**
     * Indices into headViews in the order tiles are filled. The first participant gets
     * headViews[4], which is headView_5, then headView_2, then headView_8, and so on.
     */
    public int[] headOrder = new int[]{4, 1, 7, 3, 5, 0, 2, 6, 8};
    /**
     * Created afresh by startRoom. It is null before the room starts and after hangup.
     */
    public List<RTUserInfo> userInfos;

    /**
     * Needs userSig set and the views bound by onCreate. A repeat call, such as after a signature
     * refresh, replaces userInfos and the listener and wires the buttons again.
     */
    public void startRoom() {
        userInfos = new ArrayList<>();
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                super.onEnterRoom(result);
                // A positive result is the time taken to enter; any other value means entry
                // failed, and the screen closes. On success the local user is added through the
                // same path as a remote user.
                if (result > 0) {
                    onRemoteUserEnterRoom(userId + "");
                } else {
                    finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, null);
                if (errCode == -3301) {
                    trtcCloud.exitRoom();
                }
                // Clearing both the cached value and userSig makes fetchSign skip the cache and
                // ask the server, after which startRoom enters again.
                if (errCode == -3320) {
                    ViewUtil.getEditor().putString("DKTencentRTCSign", "").commit();
                    userSig = "";
                    fetchSign();
                }
                // Every error, whatever its code, is also shown to the user.
                ToastUtil.showToast(errMsg);
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                super.onRemoteUserEnterRoom(userId);
                boolean hasTile = false;
                for (RTUserInfo userInfo : userInfos) {
                    // Long.valueOf throws on a non-numeric id. A matching entry means the tile
                    // already exists, so nothing is added.
                    if (userInfo.getIdx() == Long.valueOf(userId)) {
                        hasTile = true;
                        break;
                    }
                }
                if (hasTile) {
                    return;
                }
                // The user must be known to UserManager, since its fields are read without a null
                // check.
                DKUser user = UserManager.getInstance().getUser(Long.valueOf(userId));
                RTUserInfo userInfo = new RTUserInfo();
                userInfo.setUid(user.getIdx());
                userInfo.setNickName(user.fetchInfo().getNickName());
                userInfo.setAvatar(user.getInfo().getAvatar());
                userInfos.add(userInfo);
                // Takes the first hidden tile in headOrder. With all nine tiles shown, the user is
                // still kept in userInfos but gets no tile.
                for (int i = 0; i < headOrder.length; i++) {
                    RTUserHeadView userHeadView = headViews.get(headOrder[i]);
                    if (userHeadView.getVisibility() == View.INVISIBLE) {
                        userHeadView.setVisibility(View.VISIBLE);
                        userHeadView.setUserInfo(userInfo);
                        // Sound goes first because setSignal reads the stored sound level. With
                        // both at 0 the badges start hidden.
                        userHeadView.setSound(0);
                        userHeadView.setSignal(0);

                        break;
                    }
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                super.onRemoteUserLeaveRoom(userId, reason);
                for (RTUserInfo user : userInfos) {
                    // Ids are matched as strings against the decimal uid. The break right after
                    // remove stops the loop before the iterator sees the changed list, which would
                    // otherwise throw ConcurrentModificationException.
                    if (userId.equalsIgnoreCase(user.getUid() + "")) {
                        userInfos.remove(user);
                        titleText.setText(user.getNickName() + "离开");
                        break;
                    }
                }
                // Hides every shown tile bound to this uid. The tile keeps its userInfo, so
                // refreshHeads still updates it while hidden, and it is reused on the next join.
                for (RTUserHeadView userHeadView : headViews) {
                    if (userHeadView.getVisibility() == View.VISIBLE) {
                        if (userId.equalsIgnoreCase(userHeadView.getUserInfo().getUid() + "")) {
                            userHeadView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                super.onUserVoiceVolume(userVolumes, totalVolume);
                // Matches each report to entries by uid. An id that is neither empty nor numeric
                // makes Long.valueOf throw.
                for (RTUserInfo user : userInfos) {
                    for (TRTCCloudDef.TRTCVolumeInfo volume : userVolumes) {
                        // The SDK reports the local user with an empty id.
                        if (user.getUid() == (AppUtils.isEmpty(volume.userId) ? userId : Long.valueOf(volume.userId))) {
                            user.setVolume(volume.volume);
                        }
                    }
                }
                // Redraws all tiles once per report, and reports arrive every 1000 ms as set in
                // startRoom.
                refreshHeads();
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                super.onNetworkQuality(localQuality, remoteQuality);
                for (RTUserInfo user : userInfos) {
                    // Only remote entries are matched, so the local user's quality is not updated
                    // here.
                    for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                        if (user.getUid() == Long.valueOf(quality.userId)) {
                            user.setQuality(quality.quality);
                        }
                    }
                }
                refreshHeads();
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 0; // SDKAppID of the TRTC application
        params.userId = userId + "";
        params.roomId = roomId;
        params.role = 20;
        params.userSig = userSig;
        trtcCloud.enterRoom(params, 2);
        trtcCloud.startLocalAudio(3);
        // Sets the 1000 ms interval of the volume reports that drive onUserVoiceVolume and
        // refreshHeads.
        trtcCloud.enableAudioVolumeEvaluation(1000);

        // Math.random() * 11 truncates to 0 through 10, so one of the first eleven voice changer
        // types is picked at random on each entry. The enum therefore needs at least eleven
        // values.
        int effect = (int) (Math.random() * 11);
        TXAudioEffectManager.TXVoiceChangerType type = TXAudioEffectManager.TXVoiceChangerType.values()[effect];
        trtcCloud.getAudioEffectManager().setVoiceChangerType(type);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules destruction, so minimized is already true when onDestroy
                // checks it, and the call is left running.
                finish();
                minimized = true;
                // Dispatched after the flag is set, so a listener for this key already sees
                // minimized as true.
                EventBus.getInstance().dispatch(new Event("DKCallPopShowKey"));
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the audio route between speakerphone and earpiece, and swaps the icon's
                // tint and background to match.
                if (!speakerOn) {
                    trtcCloud.getDeviceManager().setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone);
                    speakerIcon.setImageResource(R.drawable.v5_yangshengqi_enable);
                    speakerIcon.setImageTintList(ColorStateList.valueOf(getApplicationContext().getColor(R.color.black)));
                    speakerIcon.setBackgroundResource(R.color.white);
                    speakerStatusText.setText("扬声器已开");
                    speakerOn = true;
                } else {
                    trtcCloud.getDeviceManager().setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
                    speakerIcon.setImageResource(R.drawable.v5_yangshengqi_disable);
                    speakerIcon.setImageTintList(ColorStateList.valueOf(getApplicationContext().getColor(R.color.white)));
                    speakerIcon.setBackgroundResource(R.color.black);
                    speakerStatusText.setText("扬声器已关");
                    speakerOn = false;
                }
            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!micOn) {
                    trtcCloud.muteLocalAudio(false);
                    micIcon.setImageResource(R.drawable.v5_maikefeng_enable);
                    micIcon.setImageTintList(ColorStateList.valueOf(getApplicationContext().getColor(R.color.black)));
                    micIcon.setBackgroundResource(R.color.white);
                    micStatusText.setText("麦克风已开");
                    micOn = true;
                } else {
                    trtcCloud.muteLocalAudio(true);
                    micIcon.setBackgroundResource(R.color.black);
                    micIcon.setImageTintList(ColorStateList.valueOf(getApplicationContext().getColor(R.color.white)));
                    micIcon.setImageResource(R.drawable.v5_maikefeng_disable);
                    micStatusText.setText("麦克风已关");
                    micOn = false;
                }
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a second tap after teardown. The listener is removed
                // before exitRoom so no further callbacks reach this screen's views.
                if (trtcCloud != null) {
                    trtcCloud.stopLocalAudio();
                    trtcCloud.setListener(null);
                    trtcCloud.exitRoom();
                    trtcCloud = null;
                }
                // Cleared so that onDestroy and other screens treat the call as ended.
                minimized = false;
                finish();
                // Nulled only after finish so that no later callback uses it; the floating mini
                // view, if still shown, is detached from the window as well.
                userInfos = null;
                // MainActivity must exist here, since its fields are read without a null check.
                MainActivity mainActivity = ActivityNavigator.getInstance().mainActivity;
                RTMiniView miniView = mainActivity.miniView;
                WindowManager windowManager = mainActivity.windowManager;
                if (miniView != null && miniView.isAttachedToWindow() && windowManager != null) {
                    windowManager.removeViewImmediate(miniView);
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rt_voice);
        titleText = findViewById(R.id.titleText);
        speakerStatusText = findViewById(R.id.speakerStatusText);
        micStatusText = findViewById(R.id.micStatusText);
        closeButton = findViewById(R.id.closeButton);
        micButton = findViewById(R.id.micButton);
        hangupButton = findViewById(R.id.hangupButton);
        speakerButton = findViewById(R.id.speakerButton);

        ImageView logoView = findViewById(R.id.logoView);
        ImageView bgImageView = findViewById(R.id.bgImageView);


        speakerIcon = findViewById(R.id.speakerIcon);
        micIcon = findViewById(R.id.micIcon);

        headViews = new ArrayList<>();
        // headView_1 to headView_9 go in at indices 0 to 8, all hidden until a participant joins.
        for (int i = 1; i < 10; i++) {
            int viewId = AppUtils.getIdResourceId("headView_" + i);
            RTUserHeadView view = findViewById(viewId);
            view.setVisibility(View.INVISIBLE);
            headViews.add(view);
        }
        titleText.setText("语音聊天室");
        // Comes last because startRoom uses the views bound above.
        fetchSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving by back or by the system, not by the close button, ends the call as hangup does.
        if (!minimized && trtcCloud != null) {
            // Same teardown order as hangup: stop audio, drop the listener, then leave.
            trtcCloud.stopLocalAudio();
            trtcCloud.setListener(null);
            trtcCloud.exitRoom();
            trtcCloud = null;
        }
    }

    public void refreshHeads() {
        for (RTUserHeadView headView : headViews) {
            RTUserInfo userInfo = headView.getUserInfo();
            if (userInfo == null) {
                continue;
            }
            // Volume runs from 0 to 100, so ceil of v/33 gives 0 for silence, 1 for 1 to 33, 2 for
            // 34 to 66, 3 for 67 to 99 and 4 for 100.
            int vol = (int) Math.ceil(userInfo.getVolume() / 33d);
            headView.setSound(vol);
            // Sound is set first, so the signal badge's visibility follows this tile's volume. For
            // example, quality 1 gives signal_5 and quality 6 gives 0.
            headView.setSignal(6 - (int) userInfo.getQuality());
        }
    }

    /**
     * Uses the cached signature when the preference holds a non-empty one. Otherwise it posts an
     * empty request to the sign endpoint.
     */
    public void fetchSign() {
        String sign = ViewUtil.getPreferences().getString("DKTencentRTCSign", "");
        if (!AppUtils.isEmpty(sign)) {
            userSig = sign;
            startRoom();
            return;
        }
        JSONObject request = new JSONObject();
        HttpClient.request("other/rtc/sign", request, true, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int statusCode, String errMsg) {
                // A positive status is treated as failure: the message is shown and the room is
                // never entered.
                if (statusCode > 0) {
                    ToastUtil.showToast(errMsg);
                } else {
                    String newSign = response.getJSONData().getString("sign");
                    userSig = newSign;
                    // commit writes the new signature synchronously, so later entries reuse it
                    // until an error clears it.
                    ViewUtil.getEditor().putString("DKTencentRTCSign", newSign).commit();
                    startRoom();
                }
            }
        });
    }
}
