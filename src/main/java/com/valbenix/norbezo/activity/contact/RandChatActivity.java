/*
 * Shows a grid of up to nine randomly matched users that the player picks from while a one-second
 * countdown runs. onCreate binds the views, gathers the item1..item9 buttons in order, wires the
 * gender, close and refresh listeners, then calls checkFirstOpen. Until the user has accepted the
 * matching notice, checkFirstOpen shows a consent dialog; accepting stores the flag and calls
 * loadUsers, and declining closes the screen. loadUsers sends the saved gender filter to
 * "user/rand/users", fills the buttons on the UI thread and starts the countdown on matchTimer.
 * onDestroy cancels both timers.
 */
package com.valbenix.norbezo.activity.contact;

import base.util.ViewUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.sdk.openadsdk.R;
import com.valbenix.norbezo.activity.root.GameItemButton;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUserInfo;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import app.contact.game.CountdownTask;
import app.contact.game.RandChatCloseListener;
import app.contact.game.RandChatGenderMenuListener;
import app.contact.game.RandChatRefreshListener;
import d.i.a.callback.ObjectCallback;
import chat.service.HttpClient;
import chat.service.LabelCatalog;
import chat.service.RandUsersCallback;
import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;
import app.chat.ui.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RandChatActivity extends BaseActivity {
    /**
     * Created once on the first successful load and reused by later loads, so all countdown tasks
     * run on this one background thread.
     */
    public Timer matchTimer;
    /**
     * Set back to DEFAULT_INDEX before each countdown starts.
     */
    public int countdownTick;

    public static final int DEFAULT_INDEX = 0;
    /**
     * Filled in onCreate with item1..item9 in that order; index i of the user list goes to button
     * i.
     */
    public List<GameItemButton> itemButtons = new ArrayList();
    public List<GameItemButton> selectedButtons = new ArrayList();
    public ImageView closeButton;
    public ImageView refreshButton;
    public TextView statusText;
    public TextView genderFilterText;
    public List<DKUserInfo> userList;
    public int pickCount;
    public Timer pollTimer;

    public final void loadUsers(){
        statusText.setText("匹配用户中..");
        //加载用户
        int gender= ViewUtil.getPreferences().getInt("DKRandomGameType", 0);
        LabelCatalog catalog = LabelCatalog.getInstance();
        ObjectCallback callback = new ObjectCallback() {
            @Override
            public void onComplete(Object object, int status, String msg) {
                // Status 0 means success; any other status only shows msg as a toast and leaves
                // the current buttons as they are.
                if(status== 0){
                    // Replaces the previous batch as a whole.
                    userList = (List<DKUserInfo>)object;
                    // Each new batch restarts with no picks used.
                    pickCount = 0;
                    // 加载用户头像
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText("加载中..");
                            selectedButtons.clear();
                            // 设置用户名和头像
                            int index = 0;
                            for (DKUserInfo user : userList) {
                                // itemButtons holds nine buttons, so get throws if the batch has
                                // more than nine users.
                                GameItemButton button = itemButtons.get(index);
                                button.state = 0;
                                button.userInfo = user;
                                // A null user still takes its slot: with a null third entry,
                                // button 3 gets state 0 and a null userInfo, and its label and
                                // icon are not touched.
                                if (user != null) {
                                    button.labelView.setText(user.getNickName());
                                    FileImageLoader.loadImageFromPath(button.iconView, button.userInfo.getAvatar(), FileImageLoader.defaultAvatar);
                                    button.setStateAnimated(button.state, false);
                                }
                                index++;
                            }
                            countdownTick = DEFAULT_INDEX;
                            if (matchTimer == null) {
                                matchTimer = new Timer();
                            }
                            // A delay of 0 gives the first tick at once and then one tick every
                            // 1000 ms.
                            matchTimer.schedule(new CountdownTask(RandChatActivity.this), 0, 1000);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(msg);
                        }
                    });
                }
            }
        };
        JSONObject params = new JSONObject();
        params.put("sex", gender);
        // RandUsersCallback receives the catalog and the callback above and passes the result on
        // to onComplete.
        HttpClient.request("user/rand/users", params, false, new RandUsersCallback(catalog, callback));
    }

    public final void checkFirstOpen(){
        // Defaults to false, so the consent dialog appears until the flag has been saved as true.
        boolean firstOpen = ViewUtil.getPreferences().getBoolean("FirstOpenRandUserVC", false);
        if (!firstOpen){
            String msg = "为了保护用户隐私,匹配用户将在用户主动同意加入匹配的情况下,加入匹配人群,所有用户可以在我的-设置中-匹配加入,如果加入匹配用户群体后,用户将可能被其他用户匹配到,默认为不被匹配到,点击确认知悉该功能继续,取消将退出";
            MessageDialog.showMessageDialog("提示", msg, new MessageDialog.OnDialogButtonListener() {
                @Override
                public void onButtonClick(MessageDialog dialog, int index) {
                    // commit writes the flag synchronously before the first load.
                    if (index == DialogInterface.BUTTON_POSITIVE) {
                        ViewUtil.getEditor().putBoolean("FirstOpenRandUserVC", true).commit();
                        loadUsers();
                    } else {
                        ViewUtil.getEditor().putBoolean("FirstOpenRandUserVC", false);
                        finish();
                    }
                }
            });
        }
        // firstOpen is read only once, so within one call either the dialog runs or this branch
        // runs, never both.
        if(firstOpen){
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0, 1000);
            loadUsers();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rand_user);
        closeButton = findViewById(R.id.close);
        refreshButton = findViewById(R.id.refreshButton);
        genderFilterText = findViewById(R.id.cancelText);
        TextView titleText = findViewById(R.id.titlelabel);
        ConstraintLayout mainContainer = findViewById(R.id.mainContainer);
        ScrollView scrollView = findViewById(R.id.scrollView);
        statusText = findViewById(R.id.statusText);
        ConstraintLayout selectedContainer = findViewById(R.id.selectedContainser);
        // item1..item9
        for (int i = 1; i < 10; i++) {
            String viewId = "item" + i;
            // The view ids are looked up by name at run time; the loop order sets the button order
            // that loadUsers relies on.
            GameItemButton itemButton = findViewById(AppUtils.getIdResourceId(viewId));
            itemButtons.add(itemButton);
        }
        genderFilterText.setOnClickListener(new RandChatGenderMenuListener(this));
        closeButton.setOnClickListener(new RandChatCloseListener(this));
        refreshButton.setOnClickListener(new RandChatRefreshListener(this));
        // Runs last, so the buttons and listeners exist before any load fills them.
        checkFirstOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timers' threads; a countdown tick already posted finds matchTimer still set.
        if (matchTimer != null) {
            matchTimer.cancel();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }
}
