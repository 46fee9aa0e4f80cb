/*
 * Main tabbed screen. Four tab bars tagged 0 to 3 choose which entry of fragments is shown through
 * hide and show transactions, and the tab labels are recoloured to match. onCreate registers the
 * activity with ActivityNavigator and hooks four EventBus listeners for logout, login success,
 * call popup and float messages. When the user is signed in, it also runs MainTabsSetupRunnable
 * and requests the ad keys, and onDestroy removes the listeners and the mini window. Live-room
 * joins are verified by the server first, and a minimized call appears as a floating mini window
 * whose click reopens RTVoiceActivity.
 */
package com.valbenix.norbezo.activity.root;

import base.util.ViewUtil;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.liveCall.RTMiniView;
import com.valbenix.norbezo.activity.liveCall.RTVoiceActivity;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;
import d.i.a.fragment.BaseFragment;
import chat.service.ActivityNavigator;
import chat.service.FloatPopManager;
import chat.service.HttpClient;
import chat.service.UserManager;
import app.contact.game.ContactListFragment;
import app.chat.list.ConversationListFragment;
import app.launch.AdKeysResponseHandler;
import app.launch.MainTabsSetupRunnable;
import app.mine.MineFragment;
import app.chat.core.ui.subject.SubjectFragment;
import app.chat.ui.AppUtils;
import app.chat.ui.DensityUtil;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import app.chat.ui.FileImageLoader;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    public LinearLayout tabHome,tabContacts,tabSubject,tabMine;
    public TextView tabHomeText,tabContactsText,tabSubjectText;
    public TextView selectedTabText,tabMineText;
    public TextView tabHomeIconText,tabContactsIconText, tabSubjectIconText, tabMineIconText;
    /**
     * Icon labels of the four tabs, in tag order 0 to 3.
     */
    public List tabIconTexts;

    /**
     * These references are static, so they are shared by every instance and stay set after this
     * instance is destroyed.
     */
    public static SubjectFragment subjectFragment;
    public static MineFragment mineFragment;
    public static ConversationListFragment conversationListFragment;
    public static ContactListFragment contactListFragment;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public static BaseFragment currentFragment;
    /**
     * onClick indexes this list by the tab tag, so entry i must be the fragment for tag i.
     */
    public List<BaseFragment> fragments;

    public RTMiniView miniView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams miniWindowParams;
    public EventBus.EventListener needLoginListener, loginSuccessListener, callPopListener, popFloatListener;

    public MainActivity() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that in_from_right is used for both the entering and the
        // exiting screen.
        overridePendingTransition(R.anim.in_from_right, R.anim.in_from_right);
    }

    /**
     * On success, if a call is already active only the mini window is shown and onJoined is never
     * called; on failure the message is shown as a toast and onJoined is also not called.
     */
    public void joinLiveRoom(final int roomId, final ResultCallback onJoined) {
        JSONObject params = new JSONObject();
        // The server checks the room id first, and code 0 means the join is allowed.
        params.put("rid", roomId);
        HttpClient.request("live/room/join/verify", params, true, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                if (code == 0) {
                    if (RTVoiceActivity.minimized) {
                        showMiniWindow();
                    } else {
                        // The room and user ids are stored in RTVoiceActivity's static fields
                        // before that screen is started.
                        RTVoiceActivity.roomId = roomId;
                        RTVoiceActivity.userId = UserManager.getInstance().getUserId();
                        ActivityNavigator.getInstance().startActivity(RTVoiceActivity.class, 0, null, false);
                        // onJoined must be non-null on this path, and it runs only after the voice
                        // screen has been asked to open.
                        onJoined.onComplete(code, msg);
                    }
                } else {
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    /**
     * Each call creates and adds a new RTMiniView in place of the one still shown.
     */
    public void showMiniWindow() {
        windowManager = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
        miniWindowParams = new WindowManager.LayoutParams(); // 赋值WindowManager&LayoutParam.

        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlays need TYPE_APPLICATION_OVERLAY from Android 8.0 on, while older versions use
            // TYPE_SYSTEM_ALERT.
            miniWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            miniWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // 设置图片格式，效果为背景透明
        miniWindowParams.format = PixelFormat.RGBA_8888;

        // 设置Window flag
        miniWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner. The window is
        // 150 by 150 pixels, and the flags set above let touches outside it reach the windows
        // behind and keep key focus away from it.
        miniWindowParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
        miniWindowParams.width = 150;
        miniWindowParams.height = 150;
        // 以屏幕左上角为原点，设置x、y初始值
        miniWindowParams.x = DensityUtil.getScreenWidth(this)-100;
        // x is the screen width minus 100 and y the display height minus 350, for example 980 and
        // 1990 on a 1080 by 2340 display, which places the window near the bottom-right corner.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        miniWindowParams.y = dm.heightPixels-350;

        // Without the permission to draw over other apps, nothing is added and no prompt is shown.
        if (Settings.canDrawOverlays(this)) {
            if (miniView != null && miniView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(miniView);
            }
            miniView = new RTMiniView(this);
            windowManager.addView(miniView, miniWindowParams);
            miniView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started from the application context, so
                    // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept it.
                    Intent intent = new Intent(getApplicationContext(), RTVoiceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew on each create, so the old ones are not restored beside them.
        super.onCreate(null);
        ActivityNavigator.getInstance().mainActivity = MainActivity.this;

        setContentView(R.layout.activity_main);

        tabHome = findViewById(R.id.tab_home);
        tabContacts = findViewById(R.id.tab_second);
        tabSubject = findViewById(R.id.tab_third);
        tabMine = findViewById(R.id.tab_mine);

        // The tags are the indexes onClick uses into fragments, and each tag plus one is the
        // suffix of that tab's view id and icon names.
        tabHome.setTag(0);
        tabContacts.setTag(1);
        tabSubject.setTag(2);
        tabMine.setTag(3);

        tabHomeText = findViewById(R.id.tabbar_item_label_01);
        tabContactsText = findViewById(R.id.tabbar_item_label_02);
        tabSubjectText = findViewById(R.id.tabbar_item_label_03);
        tabMineText = findViewById(R.id.tabbar_item_label_04);

        tabHomeIconText = findViewById(R.id.tabbar_item_icon_01);
        tabContactsIconText = findViewById(R.id.tabbar_item_icon_02);
        tabSubjectIconText = findViewById(R.id.tabbar_item_icon_03);
        tabMineIconText = findViewById(R.id.tabbar_item_icon_04);



        Arrays.asList(tabHome, tabContacts, tabSubject, tabMine);
        Arrays.asList(tabHomeText, tabContactsText, tabSubjectText, tabMineText);
        tabIconTexts = Arrays.asList(tabHomeIconText, tabContactsIconText, tabSubjectIconText, tabMineIconText);




        tabHome.setOnClickListener(this);
        tabContacts.setOnClickListener(this);
        tabSubject.setOnClickListener(this);
        tabMine.setOnClickListener(this);

        // Home starts as the selected tab, and onClick recolours this label when another tab is
        // picked.
        selectedTabText = tabHomeText;

        // Listeners are registered on every onCreate and removed in onDestroy, so a recreated
        // activity leaves only its own.
        EventBus.getInstance().register("DKUserNeedLoginKey", needLoginListener = new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                // The user session is cleared through UserManager before the login screen opens.
                UserManager.getInstance().logout();
                ActivityNavigator.getInstance().startActivity(LoginActivity.class, 0, null, false);
            }
        });

        EventBus.getInstance().register("DKUserLoginSuccessKey", loginSuccessListener = new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                // runOnUiThread puts the tab setup on the main thread, whichever thread dispatches
                // the event.
                runOnUiThread(new MainTabsSetupRunnable(MainActivity.this));
            }
        });


        EventBus.getInstance().register("DKCallPopShowKey", callPopListener = new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                showMiniWindow();
            }
        });

        EventBus.getInstance().register("DKReceivedNewPopFloatKey", popFloatListener = new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                // Float messages are ignored while signed out. Otherwise the message content is
                // parsed as a JSON object and handed to FloatPopManager's timer.
                if (ViewUtil.isLoggedIn()) {
                    JSONObject data = JSON.parseObject(event.message.getContent());

                    FloatPopManager.getInstance().startFloatTimer(data);

                }
            }

        });

         // Tabs and ad keys are set up only when isLoggedIn() is true; otherwise they wait for the login
         // success event.
         if(ViewUtil.isLoggedIn()) {
             runOnUiThread(new MainTabsSetupRunnable(MainActivity.this));
         }

        if(ViewUtil.isLoggedIn()) {
            JSONObject params = new JSONObject();
            // The ad keys are requested only when signed in, with an empty parameter object, and
            // AdKeysResponseHandler receives the reply.
            HttpClient.request("version/ad/keys/ios", params, false, new AdKeysResponseHandler(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with no repeat returns false without calling super, so it skips the default
        // handling; repeats and all other keys still go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly the listener objects this instance registered in onCreate and leaves any
        // others on the same keys.
        EventBus.getInstance().listeners.get("DKUserNeedLoginKey").remove(needLoginListener);
        EventBus.getInstance().listeners.get("DKUserLoginSuccessKey").remove(loginSuccessListener);
        EventBus.getInstance().listeners.get("DKCallPopShowKey").remove(callPopListener);
        EventBus.getInstance().listeners.get("DKReceivedNewPopFloatKey").remove(popFloatListener);
        // The mini window is attached to the WindowManager and not to the activity's views, so it
        // stays on screen after destruction unless it is removed here.
        if (miniView != null && miniView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(miniView);
        }
    }

    @Override
    public void onClick(View v) {
         // The tag set in onCreate gives a tab index from 0 to 3. fragments and currentFragment
         // are read at once, so both must already be filled.
         int selectedTabId = (Integer) v.getTag();
        // 每次选中之前先清楚掉上次的选中状态
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The old fragment is hidden and the new one shown in two separate commits. Fragments are
        // never removed, only hidden, so their views stay alive.
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.commit();
        // 开启一个Fragment事务
        currentFragment = fragments.get(selectedTabId);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(currentFragment);
        fragmentTransaction.commit();
        // Tab 3 switches the theme colour to white, and every other tab uses the main colour.
        if (selectedTabId == 3) {
            setThemeColor(com.bytedance.sdk.openadsdk.R.color.white);
        } else {
            setThemeColor(R.color.color_main);
        }
        // The previously selected label gets the tabbar_lit colour, with its current top drawable
        // (index 1 of the compound drawables) tinted to match.
        selectedTabText.setCompoundDrawablesWithIntrinsicBounds(null, FileImageLoader.tintDrawable(this, selectedTabText.getCompoundDrawables()[1], R.color.tabbar_lit), null, null);
        selectedTabText.setTextColor(getResources().getColor(R.color.tabbar_lit));
        // Converts the 0-based tag into the 1-based name suffix: tag 2 gives the view id
        // tabbar_item_03 and the drawable ic_tabbar_03, both looked up by name.
        selectedTabId = selectedTabId + 1;
        TextView nextTabText = findViewById(AppUtils.getResourceId("id", "tabbar_item_0" + selectedTabId, this));
        nextTabText.setTextColor(getResources().getColor(R.color.tabbar_normal));
        nextTabText.setCompoundDrawablesWithIntrinsicBounds(null, FileImageLoader.getTintedDrawable(this, AppUtils.getDrawableId("ic_tabbar_0"+selectedTabId), R.color.tabbar_normal), null, null);
        // The newly chosen label becomes the one recoloured on the next click.
        selectedTabText = nextTabText;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() keeps returning the intent that created the
        // activity.
        super.onNewIntent(intent);

    }
}
