package com.valbenix.norbezo.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.admin.AdminListActivity;
import com.valbenix.norbezo.activity.admin.UserManageActivity;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.activity.common.TeenActivity;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.root.LaunchActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.utils.DKWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.chat.ui.MessageDialog;
import base.util.ViewUtil;
import stub.server.StandInServer;

public class SettingJobsTest extends AppTestCase {

    @Test
    public void switchesReachTheServerAndTheDevice() {
        String phone = newPhone();
        createUser(phone, "secret1", "Kim");
        SettingActivity setting = settings(phone);
        // A new user starts with push and random match switched on, and after each is clicked the
        // server stores 1 for both.
        assertTrue(setting.pushSwitch.isChecked() && setting.randMatchSwitch.isChecked());
        setting.pushSwitch.performClick();
        setting.randMatchSwitch.performClick();
        setting.soundSwitch.performClick();
        setting.shakeSwitch.performClick();
        waitFor("the server settings", () -> setting(phone).getIntValue("push") == 1 && setting(phone).getIntValue("rand") == 1);
        // The sound and shake switches are stored only on the device, in preferences.
        assertTrue(ViewUtil.getPreferences().getBoolean("DKSettingSoundEnableKey", false));
        assertTrue(ViewUtil.getPreferences().getBoolean("DKSettingShakeEnableKey", false));
    }

    @Test
    public void addFriendRuleIsChosen() {
        String phone = newPhone();
        createUser(phone, "secret1", "Lou");
        SettingActivity setting = settings(phone);
        click(setting, R.id.relation_layout);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The third choice is the reject-everyone rule, which the server stores as 2.
        assertEquals("拒绝所有人", dialog.choiceButtons[2].getText().toString());
        dialog.choiceButtons[2].performClick();
        waitFor("the rule on the server", () -> setting(phone).getIntValue("relation") == 2);
    }

    @Test
    public void cacheIsClearedAndIdCopied() throws IOException {
        String phone = newPhone();
        createUser(phone, "secret1", "Max");
        MainActivity main = mine(phone);
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "cached.jpeg"))) {
            // A file of 1024 * 1024 bytes makes the cache size read 1.00MB. Clearing the cache
            // brings it to 0.00MB.
            out.write(new byte[1024 * 1024]);
        }
        click(main, R.id.rightButton);
        SettingActivity setting = (SettingActivity) next(main);
        assertEquals("1.00MB", setting.cacheSizeText.getText().toString());
        click(setting, R.id.clear_cache_layout);
        assertEquals("0.00MB", setting.cacheSizeText.getText().toString());
        click(setting, R.id.copy_id);
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied id is the record's sid, not the numeric user id.
        assertEquals(JSON.parseObject(StandInServer.user(StandInServer.userId(phone))).getString("sid"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(screen(setting), screen(setting).contains("复制成功"));
    }

    @Test
    public void teenModePageShows() {
        String phone = newPhone();
        createUser(phone, "secret1", "Ned");
        SettingActivity setting = settings(phone);
        click(setting, R.id.teen_layout);
        TeenActivity teen = (TeenActivity) next(setting);
        assertTrue(screen(teen), screen(teen).contains("青少年模式"));
    }

    @Test
    public void adminListOffersFeedbackAndChatsWithTheAdmins() {
        String phone = newPhone();
        createUser(phone, "secret1", "Oz");
        AdminListActivity admins = adminList(settings(phone));
        // The rows read in this order: system, report feedback, the online admins header and one
        // admin. Position 3 is therefore the admin, whose chat opens with target id 1.
        waitFor("the admins", () -> layout(admins).contains("系统\n举报反馈\n在线管理员\n管理员\n"));
        admins.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(next(admins) instanceof ChatActivity);
        assertEquals(1, ChatActivity.targetId);
    }

    @Test
    public void adminForbidsAUserThatOthersCannotManage() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Pat");
        MainActivity main = mine(phone);
        click(main, R.id.leftButton);
        UserManageActivity refused = (UserManageActivity) next(main);
        // For a user who is not an admin, the manage screen finishes at once, and the main screen
        // shows the admins-only notice.
        assertTrue(refused.isFinishing());
        assertTrue(screen(main), screen(main).contains("仅管理员可用"));

        switchUser();
        MainActivity admin = adminLogin();
        click(admin, R.id.tab_mine);
        click(admin, R.id.leftButton);
        UserManageActivity manage = (UserManageActivity) next(admin);
        // The user to manage is searched for by phone number, and the result shows the nickname
        // with the numeric id.
        type(manage, R.id.keyword_edit, phone);
        click(manage, R.id.search_button);
        waitFor("the user found", () -> screen(manage).contains("Pat (ID " + uid + ")"));
        click(manage, R.id.forbid_button);
        waitFor("the ban", () -> screen(manage).contains("已封禁该用户"));
        // Forbidding sets forbid to 1 in the user's record on the server.
        assertEquals(1, JSON.parseObject(StandInServer.user(uid)).getJSONObject("forbid").getIntValue("forbid"));
    }

    @Test
    public void aboutShowsTheVersion() {
        String phone = newPhone();
        createUser(phone, "secret1", "Quin");
        SettingActivity setting = settings(phone);
        click(setting, R.id.about_layout);
        AboutActivity about = (AboutActivity) next(setting);
        // The about page shows the version name, the version code in brackets and a build label.
        assertTrue(screen(about), screen(about).contains("version 1.0(1) auto"));
    }

    @Test
    public void webPageOpensInTheApp() {
        String phone = newPhone();
        createUser(phone, "secret1", "Ray");
        SettingActivity setting = settings(phone);
        click(setting, R.id.about_layout);
        AboutActivity about = (AboutActivity) next(setting);
        click(about, R.id.version_text);
        DKWebActivity web = (DKWebActivity) next(about);
        // Tapping the version text opens the home page in the app's own web view, not in a
        // browser.
        assertEquals("https://homepage.example", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void reportWithAPictureReachesTheServer() throws IOException {
        String phone = newPhone();
        createUser(phone, "secret1", "Sue");
        ReportActivity report = reportScreen(settings(phone));
        // The fourth row is the report type the server stores as ctype 3.
        click(report, R.id.row4);
        type(report, R.id.reasonText, "他一直发广告骚扰我们");
        attachPicture(report);
        click(report, R.id.btn_confirm);
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor("the report sent", report::isFinishing);
        JSONObject sent = null;
        // If this user has sent more than one report, the last one found is kept.
        for (Object r : JSON.parseArray(StandInServer.dump("reports"))) {
            if (((JSONObject) r).getLongValue("fid") == StandInServer.userId(phone)) {
                sent = (JSONObject) r;
            }
        }
        assertNotNull(sent);
        assertEquals(3, sent.getIntValue("ctype"));
        // The uploaded file is stored under src/ plus the report's file path and must hold exactly
        // the 3 bytes attachPicture wrote.
        String key = "src/" + sent.getJSONObject("file").getString("path");
        waitFor("the picture uploaded", () -> StandInServer.file(key) != null);
        assertEquals(3, StandInServer.file(key).length);
    }

    @Test
    public void reportNeedsTypeDescriptionAndPicture() {
        String phone = newPhone();
        createUser(phone, "secret1", "Tom");
        ReportActivity report = reportScreen(settings(phone));
        // Checks come in order: type first, then a description of at least 8 characters, then a
        // picture. Each failed check stops the send.
        click(report, R.id.btn_confirm);
        assertTrue(screen(report), screen(report).contains("请选择类型"));
        click(report, R.id.row2);
        // This description is 3 characters long, under the 8-character minimum. The next one is
        // long enough to pass.
        type(report, R.id.reasonText, "太短了");
        click(report, R.id.btn_confirm);
        assertTrue(screen(report), screen(report).contains("描述少于8个字符长度"));
        type(report, R.id.reasonText, "这段描述已经足够长了");
        click(report, R.id.btn_confirm);
        assertTrue(screen(report), screen(report).contains("请选择图片"));
        // No report carrying this user's id as fid may have reached the server.
        assertFalse(StandInServer.dump("reports").contains("\"fid\":" + StandInServer.userId(phone) + ","));
    }

    @Test
    public void pushRegistersOnlyAfterConsent() {
        LaunchActivity launch = start(LaunchActivity.class);
        // No push token is stored before consent, and agreeing registers one.
        assertNull(ViewUtil.getPreferences().getString("DKCachePushToken", null));
        click(launch, R.id.agree_button);
        assertNotNull(ViewUtil.getPreferences().getString("DKCachePushToken", null));
    }

    // ---- steps ----

    static MainActivity mine(String phone) {
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tab_mine);
        return main;
    }

    static SettingActivity settings(String phone) {
        MainActivity main = mine(phone);
        click(main, R.id.rightButton);
        return (SettingActivity) next(main);
    }

    static AdminListActivity adminList(SettingActivity setting) {
        click(setting, R.id.admin_layout);
        return (AdminListActivity) next(setting);
    }

    /** Settings, contact the admins, report feedback. */
    static ReportActivity reportScreen(SettingActivity setting) {
        AdminListActivity admins = adminList(setting);
        waitFor("the admins", () -> layout(admins).contains("举报反馈"));
        // Position 1 in the admin list is the report feedback row.
        admins.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        return (ReportActivity) next(admins);
    }

    /** Taps the upload hint and answers the picture picker with a 3-byte picture. */
    static void attachPicture(ReportActivity report) throws IOException {
        File picture = new File(report.getFilesDir(), "picked.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        click(report, R.id.uploadHint);
        // The picker intent is taken from the started activities and answered with a one-item
        // result built the way PictureSelector builds its own.
        Intent picker = shadowOf(report).getNextStartedActivity();
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    /** Logs in as the seeded admin with an SMS code. */
    static MainActivity adminLogin() {
        // This phone number belongs to the admin the server is seeded with.
        String phone = "10000000001";
        LoginActivity login = openLogin();
        waitFor("the request key", () -> login.findViewById(R.id.loginButton).isEnabled());
        click(login, R.id.switchModeBtn);
        type(login, R.id.phoneEdit, phone);
        String old = StandInServer.lastSmsCode(phone); // another test may have logged in as the admin before
        click(login, R.id.sendButton);
        waitFor("a new SMS code", () -> StandInServer.lastSmsCode(phone) != null && StandInServer.lastSmsCode(phone) != old);
        // The newest code the server sent by SMS serves as the password.
        type(login, R.id.passwordEdit, StandInServer.lastSmsCode(phone));
        click(login, R.id.loginButton);
        waitFor("login", ViewUtil::isLoggedIn);
        // MainActivity is started directly once logged in, and it is returned only after its tabs
        // exist.
        MainActivity main = start(MainActivity.class);
        waitFor("the main tabs", () -> main.fragments != null);
        return main;
    }

    static JSONObject setting(String phone) {
        // Reads the setting object from the user's record on the server, found by phone number
        // through the user id.
        return JSON.parseObject(StandInServer.user(StandInServer.userId(phone))).getJSONObject("setting");
    }

    /** Lays the screen out (lists bind their rows only then) and returns its texts. */
    static String layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return screen(activity);
    }
}
