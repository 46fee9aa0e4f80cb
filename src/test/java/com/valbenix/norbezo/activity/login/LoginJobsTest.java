/*
 * Drives the login, account and server-choice flows end to end through the real screens, with
 * StandInServer answering every request. Each test makes a fresh phone number, often seeds a user
 * on the server, then types and clicks through the screens. It checks the screen text, the
 * logged-in flag from ViewUtil, and the server's stored records. The helpers at the bottom chain
 * the steps most tests share: wait for the login button to be usable, reach the settings, pick a
 * popup-menu item, and fetch the latest dialog.
 */
package com.valbenix.norbezo.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.PrivacyActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.activity.setting.SettingActivity;
import com.valbenix.norbezo.utils.DKWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.chat.ui.MessageDialog;
import base.util.ViewUtil;
import stub.server.StandInServer;

public class LoginJobsTest extends AppTestCase {
    @Test
    public void passwordLoginOpensTheFourTabs() {
        String phone = newPhone();
        createUser(phone, "secret1", "Alice");
        MainActivity main = login(phone, "secret1");
        // The main screen holds four tab fragments once login has completed.
        assertTrue(screen(main), main.fragments.size() == 4);
    }

    @Test
    public void passwordLoginRefusesBadInputWithTheAppsMessages() {
        String phone = newPhone();
        createUser(phone, "secret1", "Bob");
        LoginActivity login = keyedLogin();
        // Dropping the first character leaves a number one digit short, which the app refuses
        // before anything is sent.
        type(login, R.id.phoneEdit, phone.substring(1));
        type(login, R.id.passwordEdit, "secret1");
        click(login, R.id.loginButton);
        assertTrue(screen(login), screen(login).contains("输入正确的手机号"));
        type(login, R.id.phoneEdit, phone);
        type(login, R.id.passwordEdit, "");
        click(login, R.id.loginButton);
        assertTrue(screen(login), screen(login).contains("输入密码"));
        type(login, R.id.passwordEdit, "wrong");
        click(login, R.id.loginButton);
        // Only the wrong password reaches the server, so only that refusal is waited for rather
        // than asserted at once.
        waitFor("the server's answer", () -> screen(login).contains("账号或密码错误"));
        assertFalse(ViewUtil.isLoggedIn());
    }

    @Test
    public void smsCodeLoginRegistersANewUser() {
        String phone = newPhone();
        LoginActivity login = keyedLogin();
        // Switching mode makes the password field take the SMS code, which is why the later steps
        // type codes into passwordEdit.
        click(login, R.id.switchModeBtn);
        assertTrue(screen(login), screen(login).contains("验证码") && screen(login).contains("用密码登录"));
        type(login, R.id.phoneEdit, phone.substring(1));
        click(login, R.id.sendButton);
        settle(); // the server refuses the short number and the button takes taps again
        type(login, R.id.phoneEdit, phone);
        click(login, R.id.sendButton);
        // While the countdown runs, the send button ignores taps and its label ends with a seconds
        // suffix.
        waitFor("the countdown", () -> !login.sendCodeButton.isClickable() && login.sendCodeButton.getText().toString().endsWith("秒重试"));
        waitFor("the SMS code", () -> StandInServer.lastSmsCode(phone) != null);
        // This picks a code sure to differ from the one sent: if the server sent "000000" it types
        // "111111", otherwise "000000".
        type(login, R.id.passwordEdit, "000000".equals(StandInServer.lastSmsCode(phone)) ? "111111" : "000000");
        click(login, R.id.loginButton);
        waitFor("the refusal", () -> screen(login).contains("验证码错误"));
        type(login, R.id.passwordEdit, StandInServer.lastSmsCode(phone));
        click(login, R.id.loginButton);
        waitFor("login", ViewUtil::isLoggedIn);
        // Logging in with a code for an unknown phone registers it, so the server now holds a
        // nonzero user id.
        assertTrue(StandInServer.userId(phone) != 0);
        waitFor("the login screen to close", login::isFinishing);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        String phone = newPhone();
        createUser(phone, "old-secret", "Carol");
        LoginActivity login = keyedLogin();
        click(login, R.id.menuImg);
        // Menu item 1 leads to the forgotten-password screen and item 2 to the agreement pages.
        menuItem(1);
        FixPasswordActivity fix = (FixPasswordActivity) next(login);
        assertTrue(screen(fix), screen(fix).contains("忘记密码"));
        type(fix, R.id.phoneEdit, phone);
        click(fix, R.id.sendButton);
        waitFor("the SMS code", () -> StandInServer.lastSmsCode(phone) != null);
        type(fix, R.id.codeEdit, StandInServer.lastSmsCode(phone));
        type(fix, R.id.newPassword, "new-secret");
        // The confirmation differs by one trailing letter, so the app refuses it locally before
        // any request.
        type(fix, R.id.confirmPassword, "new-secrets");
        click(fix, R.id.loginButton);
        assertTrue(screen(fix), screen(fix).contains("输入密码不一致"));
        type(fix, R.id.confirmPassword, "new-secret");
        click(fix, R.id.loginButton);
        waitFor("the reset", fix::isFinishing);
        // The login screen stays open beneath the reset screen, so the new password is typed
        // straight into it.
        type(login, R.id.phoneEdit, phone);
        type(login, R.id.passwordEdit, "new-secret");
        click(login, R.id.loginButton);
        waitFor("login with the new password", ViewUtil::isLoggedIn);
    }

    @Test
    public void firstPasswordIsSetFromTheSettings() {
        String phone = newPhone();
        LoginActivity login = keyedLogin();
        click(login, R.id.switchModeBtn);
        type(login, R.id.phoneEdit, phone);
        click(login, R.id.sendButton);
        waitFor("the SMS code", () -> StandInServer.lastSmsCode(phone) != null);
        type(login, R.id.passwordEdit, StandInServer.lastSmsCode(phone));
        click(login, R.id.loginButton);
        waitFor("login", ViewUtil::isLoggedIn);
        SettingActivity setting = settings(mainScreen());
        click(setting, R.id.change_password_layout);
        FixPasswordActivity fix = (FixPasswordActivity) next(setting);
        // A user registered by SMS has no password yet, so the same screen opens in its
        // first-setting mode once the profile loads.
        waitFor("the password setting", () -> screen(fix).contains("首次设置密码"));
        type(fix, R.id.newPassword, "first-secret");
        type(fix, R.id.confirmPassword, "first-secret");
        click(fix, R.id.loginButton);
        waitFor("the password to be set", fix::isFinishing);
        long uid = StandInServer.userId(phone);
        // The server marks a set password with 1 in the user's setting record.
        assertEquals(1, JSON.parseObject(StandInServer.user(uid)).getJSONObject("setting").getIntValue("password"));
    }

    @Test
    public void agreementPagesOpenFromTheLoginMenu() {
        LoginActivity login = keyedLogin();
        click(login, R.id.menuImg);
        menuItem(2);
        Activity privacy = next(login);
        assertTrue(screen(privacy), screen(privacy).contains("隐私政策") && screen(privacy).contains("用户协议"));
        ((PrivacyActivity) privacy).agreementRow.performClick();
        assertTrue(next(privacy) instanceof DKWebActivity);
        // Tapping the agreement row hands the page address to DKWebActivity through its static url
        // field.
        assertEquals("http://chatapp.example/chat/usePrivacy.html", DKWebActivity.url);
    }

    @Test
    public void cancellingTheAccountLogsOut() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Dan");
        SettingActivity setting = settings(login(phone, "secret1"));
        click(setting, R.id.privacy_layout);
        PrivacyActivity privacy = (PrivacyActivity) next(setting);
        privacy.cancelButton.performClick();
        // The cancel button only asks first; the dialog's confirm button sends the cancellation.
        dialog().confirmButton.performClick();
        waitFor("the account to be cancelled", () -> !ViewUtil.isLoggedIn());
        // After cancellation the server returns no record for the old user id.
        assertNull(StandInServer.user(uid));
        waitFor("the message", () -> screen(privacy).contains("账号已注销"));
    }

    @Test
    public void serverIsChosenFromTheMineTab() {
        String phone = newPhone();
        createUser(phone, "secret1", "Eve");
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tab_mine);
        // A long press on the first mine-tab row opens the server chooser.
        main.findViewById(R.id.menuItem1).performLongClick();
        MessageDialog dialog = dialog();
        assertEquals("服务", dialog.titleView.getText().toString());
        assertEquals(4, dialog.choiceButtons.length);
        assertEquals("server.example", dialog.choiceButtons[0].getText().toString());
        // With the confirm button hidden, tapping a choice applies it directly.
        assertEquals(View.GONE, dialog.confirmButton.getVisibility());
        dialog.choiceButtons[0].performClick();
        idle();
        assertTrue(ViewUtil.getPreferences().contains("ServerIndex"));
        // The -1 default would only appear if nothing were stored; the first choice stores index
        // 0.
        assertEquals(0, ViewUtil.getPreferences().getInt("ServerIndex", -1));
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndTheNextUserFindsTheTabsOnce() {
        String phone = newPhone();
        createUser(phone, "secret1", "Finn");
        MainActivity main = login(phone, "secret1");
        SettingActivity setting = settings(main);
        click(setting, R.id.logout_button);
        LoginActivity login = (LoginActivity) next(setting);
        assertFalse(ViewUtil.isLoggedIn());

        String next = newPhone();
        createUser(next, "secret2", "Gina");
        type(login, R.id.phoneEdit, next);
        type(login, R.id.passwordEdit, "secret2");
        click(login, R.id.loginButton);
        waitFor("login", () -> ViewUtil.isLoggedIn() && login.isFinishing());
        // The old main screen is resumed after the second user logs in. Its tab container must
        // then hold exactly four children, not a second set, and show the new user's name in place
        // of the old one.
        resume(main);
        settle();
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_behavior)).getChildCount());
        assertTrue(screen(main), screen(main).contains("Gina\n") && !screen(main).contains("Finn\n"));
    }

    /** The login screen once the request key is there. */
    private static LoginActivity keyedLogin() {
        LoginActivity login = openLogin();
        // The login button stays disabled until the request key has arrived.
        waitFor("the request key", () -> login.loginButton.isEnabled());
        return login;
    }

    /** The main screen as the launch screen opens it for a logged-in user. */
    private static MainActivity mainScreen() {
        MainActivity main = start(MainActivity.class);
        // The tabs are built asynchronously, so fragments stays null until they exist.
        waitFor("the main tabs", () -> main.fragments != null);
        return main;
    }

    /**
     * Settings open from the right-hand title button of the mine tab.
     */
    private static SettingActivity settings(MainActivity main) {
        click(main, R.id.tab_mine);
        click(main, R.id.rightButton);
        return (SettingActivity) next(main);
    }

    /**
     * The id is the menu item's id. The popup's click listener is called directly on that item, so
     * a menu must have been shown by an earlier click.
     */
    private static void menuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    private static MessageDialog dialog() {
        // Idling first lets a dialog queued by the last click appear before the latest one is
        // taken.
        idle();
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }
}
