/*
 * Holds a lazily created singleton and a static stack of activities, and routes navigation,
 * permission prompts and server choice through them. getTopActivity picks the newest live activity
 * from activityStack. startActivity, startActivityForResult, checkPermission and the menu actions
 * all launch intents or dialogs from that activity, so the stack must be set and hold at least one
 * activity before any of them runs. showChatMenu sets static fields on the target activity before
 * starting it, and checkPermission keeps one reusable AlertDialog in permissionDialog, which
 * CancelClickListener cancels.
 */
package chat.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.activity.common.TeenActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;
import d.i.a.fragment.BaseFragment;
import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面管理类
 */
public class ActivityNavigator {
    /**
     * 选择服务
     */
    static public void chooseServer() {
        // Copies the host list into an array for the choice dialog, so each host's array position
        // is the index stored when it is picked.
        final String[] items = new String[AppConfig.getInstance().getHosts().size()];

        int i = 0;
        for (String host : AppConfig.getInstance().getHosts()) {
            items[i] = host;
            ++i;
        }

        MessageDialog.showChoiceDialog("服务", "", items, new MessageDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, int which) {
                // -2 marks the cancel button; returning here leaves the stored server index and
                // the current session unchanged.
                if (which == -2) // cancel
                    return;

                // Persists the chosen position under ServerIndex, so the stored value depends on
                // the order getHosts returns.
                base.util.ViewUtil.getEditor().putInt("ServerIndex", which).commit();
                // Both session values are cleared so the session from the previous server is not
                // kept after the switch.
                AppConfig.getInstance().sessionKey = null;
                AppConfig.getInstance().sessionToken = null;
            }
        });
    }

    /**
     * get the singleton
     */
    public static ActivityNavigator getInstance() {
        // Creates the instance on the first call and returns that same instance on every later
        // call.
        if (ActivityNavigator.instance == null) {
            ActivityNavigator.instance = new ActivityNavigator();
        }

        return ActivityNavigator.instance;
    }

    /**
     * 创建列表菜单
     */
    public static void showChatMenu(final Activity context, View view) {
        // Builds a three-item popup anchored at view; item ids 1 to 3 pick the actions handled in
        // the switch below.
        final PopupMenu buttonPopup = new PopupMenu(context, view);
        buttonPopup.getMenu().add(1, 0x01, 1, "发起群聊");
        buttonPopup.getMenu().add(1, 0x02, 2, "添加好友");
        buttonPopup.getMenu().add(1, 0x03, 3, "青少年");
        buttonPopup.show();
        buttonPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0x01:
                        // Configures SelectUserActivity through its static fields before launching
                        // it: multi-select with at least two users, titled for starting a group
                        // chat.
                        SelectUserActivity.selectMode = 1L;
                        SelectUserActivity.multiSelect = true;
                        SelectUserActivity.minCount = 2L;
                        SelectUserActivity.noDoneButton = false;
                        SelectUserActivity.pageTitle = "发起群聊";

                        ActivityNavigator.getInstance().startActivity(SelectUserActivity.class, 0, null, false);
                        // The listener is a static field as well, so it replaces any earlier one;
                        // on confirm it creates a group from the chosen users.
                        SelectUserActivity.selectionListener = new SelectUserActivity.SelectionListener() {
                            @Override
                            public void onSelectionConfirmed(List<DKUser> targets, final SelectUserActivity activity) {
                                final List<String> strList = new ArrayList<>();
                                for (final DKUser user : targets) {
                                    // Prefixing an empty string turns each user index into text
                                    // before the ids are joined.
                                    strList.add("" + user.getIdx());
                                }

                                // The ids are passed to AppUtils.join with a comma separator to
                                // build the uids value sent below.
                                final String uids = AppUtils.join(strList, ",");

                                final GroupManager groupManager = GroupManager.getInstance();
                                final RequestCallback callback = new RequestCallback() {
                                            @Override
                                            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                                                // Runs on the UI thread of the selection activity:
                                                // it finishes whatever activity is on top and shows
                                                // msg as a toast, for success and failure alike.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ActivityNavigator.getInstance().getTopActivity().finish();
                                                        ToastUtil.showToast(msg);
                                                    }
                                                });
                                            }
                                        };

                                JSONObject params = new JSONObject();
                                params.put("name", "");
                                params.put("uids", uids);
                                params.put("type", 1);
                                params.put("info", "");
                                HttpClient.request("group/create", params, false, new ForwardingCallback(groupManager, callback));
                            }

                            @Override
                            public void onUserPicked(DKUser user, SelectUserActivity activity) {
                            }
                        };
                        break;

                    case 0x02:
                        // Sets the static search mode before the launch, as in the group-chat
                        // case.
                        SearchActivity.searchMode = 1;
                        ActivityNavigator.getInstance().startActivity(SearchActivity.class, 0, null, false);
                        break;

                    case 0x03:
                        ActivityNavigator.getInstance().startActivity(TeenActivity.class, 0, null, false);
                        break;
                }
                // Returning false tells PopupMenu the click was not consumed; the chosen action
                // has already run above.
                return false;
            }
        });
    }

    /**
     * 检测权限
     */
    public boolean checkPermissions(int action) {
        // 存储权限
        if (!this.checkPermission(this.getTopActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Storage write and read are checked first for every action; the first missing
            // permission shows the prompt and ends the checks with false.
            return false;
        }

        // 存储权限
        if (!this.checkPermission(this.getTopActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }

        // Actions 4 and 5 need only storage; any action outside 1 to 5 also returns true once
        // storage is granted.
        if (action == 4 || action == 5) {
            return true;
        }

        // 拍照
        if (action == 1) {
            return this.checkPermission(this.getTopActivity(), Manifest.permission.CAMERA);
        }

        // 录音
        if (action == 2) {
            return this.checkPermission(this.getTopActivity(), Manifest.permission.RECORD_AUDIO);
        }

        // 视频
        if (action == 3) {
            // Camera is checked first and || short-circuits, so only one prompt appears; e.g.
            // camera granted and microphone denied gives one prompt and false.
            if (this.checkPermission(this.getTopActivity(), Manifest.permission.CAMERA) == false
                || this.checkPermission(this.getTopActivity(), Manifest.permission.RECORD_AUDIO) == false) {
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * 检测权限
     */
    public boolean checkPermission(Context context, String permissionName) {
        // Any result other than PERMISSION_GRANTED shows the prompt and returns false; this code
        // does not request the permission itself.
        int permission = androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The dialog is rebuilt only when none exists or it belongs to a different top
            // activity, so repeated checks on one screen reuse and reshow the same dialog.
            if (this.permissionDialog == null || this.permissionDialog.getOwnerActivity() != this.getTopActivity()) {
                this.permissionDialog = new AlertDialog.Builder(this.getTopActivity())
                        .setMessage("使用该功能，需要开启权限，鉴于您禁用相关权限，请手动设置开启权限")
                        .setPositiveButton("设置", new PermissionSettingsListener(this))
                        .setNegativeButton("取消", new CancelClickListener(this)).create();
                // Recording the owner lets the check above tell whether this dialog belongs to the
                // current top activity.
                this.permissionDialog.setOwnerActivity(this.getTopActivity());
            }

            this.permissionDialog.show();
            return false;
        }

        return true;
    }

    /**
     * 获取当前的页面
     */
    public Activity getTopActivity(){
        Activity activity = null;

        int size = this.activityStack.size();

        // Scans from the newest entry down and takes the first non-null activity that is not
        // finishing; e.g. with [A, B finishing] it returns A.
        for (int i = size - 1; i >= 0; --i) {
            if (this.activityStack.get(i) != null && this.activityStack.get(i).isFinishing() == false) {
                activity = this.activityStack.get(i);
                break;
            }
        }

        // If every entry is null or finishing, the last element is returned as is; an empty stack
        // makes lastElement throw NoSuchElementException, and a null stack throws
        // NullPointerException.
        if (activity == null) {
            activity = this.activityStack.lastElement();
        }

        return activity;
    }
    public static ActivityNavigator instance = null;
    /**
     * Static and shared, read with the end as the top, so entries are ordered oldest to newest.
     */
    public static Stack<Activity> activityStack = null;

    /**
     * 关闭activity
     */
    public void finishActivity(Class<?> activityClass) {
        // Finishes every entry whose class equals activityClass exactly, oldest first, so
        // subclasses do not match; entries stay in the stack, and getTopActivity skips them while
        // they are finishing.
        int size = this.activityStack.size();
        for (int i = 0; i < size; ++i) {
            if (this.activityStack.get(i) != null && this.activityStack.get(i).getClass().equals(activityClass)) {
                Activity activity = this.activityStack.get(i);
                if (activity != null){
                    activity.finish();
                }
            }
        }
    }
    /**
     * One prompt dialog kept across checks and cancelled through CancelClickListener.
     */
    public AlertDialog permissionDialog = null;
    public MainActivity mainActivity;

    /**
     * 页面跳转
     */
    public void startActivity(final Class cls, int requestCode, final Bundle bundle, boolean removeCurrent) {
        // Delegates with no fragment, so the result returns to the top activity.
        this.startActivityForResult(cls, requestCode, bundle, removeCurrent, null);
    }

    /**
     * 打开页面
     */
    public void startActivityForResult(final Class cls, int requestCode, final Bundle bundle, boolean removeCurrent, final BaseFragment fragment) {
        // Finishes existing instances of the target class before the new one starts; the current
        // page is affected only if it is of that class.
        if (removeCurrent == true) {
            finishActivity(cls);
        }

        // Read after the finish step, so the context is the newest activity that is not finishing.
        Intent intent = new Intent(getTopActivity(), cls);
        // A null bundle becomes an empty one, so the intent always carries an extras bundle.
        Bundle b = (bundle == null ? new Bundle() : bundle);
        intent.putExtras(b);

        // With a fragment the result goes to that fragment's onActivityResult; otherwise it goes
        // to the top activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            getTopActivity().startActivityForResult(intent, requestCode);
        }
    }
}
