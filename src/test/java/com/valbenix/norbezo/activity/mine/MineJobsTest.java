/*
 * Exercises the mine tab and the screens it opens, each run against StandInServer. These cover the
 * profile and its editor, avatar upload, the one-time ID change, input checks, interests, the
 * score and charm ranks, gifts bought and sent, invite codes, sharing, and the daily sign-in
 * score. Most tests log in, open the mine tab with mineTab, and act there or in the editor reached
 * through openEdit. Each then checks both the screen text and the server record read back through
 * info. pick and find turn the wheels of the latest picker dialog, and layout forces a measure and
 * layout so lists bind their rows before their text is read. Tests with two users call switchUser
 * between the two logins.
 */
package com.valbenix.norbezo.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.gift.GiftLogActivity;
import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.activity.root.LaunchActivity;
import com.valbenix.norbezo.activity.root.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import app.chat.ui.MessageDialog;
import chat.service.ActivityNavigator;
import chat.service.UserManager;
import stub.server.StandInServer;

public class MineJobsTest extends AppTestCase {

    @Test
    public void mineTabShowsOwnProfile() {
        String phone = newPhone();
        createUser(phone, "secret1", "Mina");
        MainActivity main = mineTab(login(phone, "secret1"));
        assertTrue(screen(main), screen(main).contains("Mina\n"));
        // A new user with no charm and no coins shows the lowest charm title and a zero coin
        // balance.
        assertEquals("初露锋芒", main.mineFragment.charmText.getText().toString());
        assertEquals("0", main.mineFragment.coinsText.getText().toString());
    }

    /** Robolectric cannot decode a file URI through SDK 35's ImageDecoder: the picture is read from its file instead. */
    @Implements(ImageView.class)
    public static class FileUriImageView extends ShadowView {
        /**
         * Swaps ImageView.setImageURI for a direct file read of the URI's path, setting the result
         * on the shadowed view. The swap applies only to tests that list this class in their
         * Config shadows.
         */
        @Implementation
        protected void setImageURI(Uri uri) {
            ((ImageView) realView).setImageDrawable(Drawable.createFromPath(uri.getPath()));
        }
    }

    @Test
    @Config(shadows = FileUriImageView.class)
    public void avatarPickedFromTheAlbumIsUploaded() throws IOException {
        String phone = newPhone();
        createUser(phone, "secret1", "Ava");
        MainActivity main = mineTab(login(phone, "secret1"));
        EditUserInfoActivity edit = openEdit(main);
        // The avatar row opens a choice dialog, and its first choice starts the picture selector
        // activity.
        click(edit, R.id.row01);
        ((MessageDialog) ShadowDialog.getLatestDialog()).choiceButtons[0].performClick();
        File picture = new File(edit.getFilesDir(), "face.png");
        // An 8x8 PNG is written into the app's files directory to stand for the picked photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        // The picker's intent is answered as if it had returned, with the file wrapped as the
        // single selected item.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        waitFor("the avatar saved", () -> screen(edit).contains("头像已更新"));
        String path = info(phone).getJSONObject("info").getString("avatar");
        // The server keeps the upload under "src/" plus the stored avatar path, and its byte
        // length must match the local file.
        assertEquals(picture.length(), StandInServer.file("src/" + path).length);
    }

    @Test
    public void idChangesOnlyOnce() {
        String phone = newPhone();
        createUser(phone, "secret1", "Ida");
        MainActivity main = mineTab(login(phone, "secret1"));
        EditUserInfoActivity edit = openEdit(main);
        click(edit, R.id.row02);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.firstInput.setText("id" + phone);
        dialog.confirmButton.performClick();
        waitFor("the new ID shown", () -> edit.sidView.getText().toString().equals("id" + phone));
        assertEquals("id" + phone, info(phone).getString("sid"));
        click(edit, R.id.row02);
        // Once the ID has been changed, tapping the row opens no new dialog, so the latest dialog
        // is still the first one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void editedNicknameAndAgeShowOnMineTabAndAfterRestart() {
        String phone = newPhone();
        createUser(phone, "secret1", "Ned");
        MainActivity main = mineTab(login(phone, "secret1"));
        EditUserInfoActivity edit = openEdit(main);
        type(edit, R.id.label_nickname, "Ned新名");
        click(edit, R.id.row06);
        pick(5); // the sixth age: "20"
        assertEquals("20", edit.ageView.getText().toString());
        click(edit, R.id.row10);
        pick(2, 1); // the third province, its second city
        assertEquals("广东 深圳", edit.regionView.getText().toString());
        edit.navigationBar.rightText.performClick();
        waitFor("the profile saved", edit::isFinishing);
        // The editor finishes with a result that is not passed back to the main screen on its own,
        // so the test delivers the editor's result code and intent itself.
        shadowOf(main).receiveResult(new Intent(main, EditUserInfoActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("the new nickname on the mine tab", () -> screen(main).contains("Ned新名\n"));

        restartApp();
        // After the restart, the launch screen opens the main screen for the user who is still
        // logged in.
        MainActivity again = mineTab((MainActivity) next(start(LaunchActivity.class)));
        waitFor("the new nickname after a restart", () -> screen(again).contains("Ned新名\n"));
        EditUserInfoActivity edit2 = openEdit(again);
        assertEquals("20", edit2.ageView.getText().toString());
        // The server stores the wheel index 5, while the editor shows the value "20" at that
        // index.
        assertEquals(5, info(phone).getJSONObject("info").getIntValue("age"));
        assertEquals("广东 深圳", edit2.regionView.getText().toString());
    }

    @Test
    public void tooShortNicknameAndTooLongSignatureAreRefused() {
        String phone = newPhone();
        createUser(phone, "secret1", "Olga");
        MainActivity main = mineTab(login(phone, "secret1"));
        EditUserInfoActivity edit = openEdit(main);
        // A one-letter nickname is refused.
        type(edit, R.id.label_nickname, "O");
        edit.navigationBar.rightText.performClick();
        waitFor("the nickname refused", () -> screen(edit).contains("修改的昵称错误,请大于2厘米且小于19厘米"));
        type(edit, R.id.label_nickname, "Olga2");
        // A signature of 49 characters is also refused.
        char[] longText = new char[49];
        Arrays.fill(longText, 's');
        type(edit, R.id.label_signature, new String(longText));
        edit.navigationBar.rightText.performClick();
        waitFor("the signature refused", () -> screen(edit).contains("签名错误,请小于50厘米"));
        // Neither save went through, so the server still holds the original nickname.
        assertEquals("Olga", info(phone).getJSONObject("info").getString("nickName"));
    }

    @Test
    public void chosenInterestsAreSaved() {
        String phone = newPhone();
        createUser(phone, "secret1", "Ivy");
        MainActivity main = mineTab(login(phone, "secret1"));
        EditUserInfoActivity edit = openEdit(main);
        click(edit, R.id.row11);
        InterestSelectActivity select = (InterestSelectActivity) next(edit);
        // Rows exist as view holders only after layout; without it the position lookups return
        // null.
        layout(select);
        select.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        select.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        select.navigationBar.rightText.performClick();
        shadowOf(edit).receiveResult(new Intent(edit, InterestSelectActivity.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        edit.navigationBar.rightText.performClick();
        waitFor("the profile saved", edit::isFinishing);
        String interest = info(phone).getJSONObject("info").getString("interest");
        // The server stores the choices as a comma-separated string. Empty pieces from a leading
        // comma are dropped, so ",2,4" gives {"", "2", "4"} and then {"2", "4"}.
        HashSet<String> picked = new HashSet<>(Arrays.asList(interest.split(",")));
        picked.remove("");
        assertEquals(interest, new HashSet<>(Arrays.asList("2", "4")), picked);
    }

    @Test
    public void scoreRankListsTheTopScorerFirst() {
        String phone = newPhone();
        createUser(phone, "secret1", "Rita");
        MainActivity main = mineTab(login(phone, "secret1"));
        click(main, R.id.menuItem4);
        UserRankActivity rank = (UserRankActivity) next(main);
        // The top scorer is found from the server's dump of all users. Because the comparison is
        // strict, the first of several equal scores wins, and starting at -1 lets even a zero
        // score count.
        String top = null;
        long best = -1;
        for (Object u : JSON.parseArray(StandInServer.dump("users"))) {
            JSONObject user = (JSONObject) u;
            if (user.getJSONObject("property").getLongValue("score") > best) {
                best = user.getJSONObject("property").getLongValue("score");
                top = user.getJSONObject("info").getString("nickName");
            }
        }
        // The trailing newline makes the name match a whole text line on the screen rather than
        // part of a longer name.
        String first = top + "\n";
        waitFor("the score rank", () -> layout(rank).contains(first));
        assertTrue(screen(rank), screen(rank).contains("第 1 名"));
    }

    @Test
    public void receivedGiftShowsInTheLogAndInTheCharmRank() {
        String giverPhone = newPhone(), phone = newPhone();
        createUser(giverPhone, "secret1", "Gus");
        long me = createUser(phone, "secret1", "Gina");
        MainActivity main = mineTab(login(giverPhone, "secret1"));
        click(main, R.id.menuItem3);
        RechargeActivity recharge = (RechargeActivity) next(main);
        waitFor("the products", () -> layout(recharge).contains("60 神秘币"));
        click(recharge, R.id.recharge_button);
        // Each order record the dump renders carries its user id followed by a comma, so this
        // finds an order of the giver's own.
        waitFor("the order", () -> StandInServer.dump("orders").contains("\"uid\":" + StandInServer.userId(giverPhone) + ","));
        for (Object o : JSON.parseArray(StandInServer.dump("orders"))) {
            if (((JSONObject) o).getLongValue("uid") == StandInServer.userId(giverPhone)) {
                // Every order the giver placed is paid, which credits the coins the gift needs.
                StandInServer.payOrder(((JSONObject) o).getString("orderId"));
            }
        }
        // The profile screen reads its target from this static field, so it must be set before the
        // screen is started.
        UserInfoActivity.targetUserId = me;
        ActivityNavigator.getInstance().startActivity(UserInfoActivity.class, 0, null, false);
        UserInfoActivity profile = (UserInfoActivity) next(main);
        waitFor("the profile", () -> screen(profile).contains("Gina"));
        click(profile, R.id.gift_button);
        GiftSendActivity send = (GiftSendActivity) next(profile);
        // The send button is enabled only once the gift list has loaded.
        waitFor("the gifts", () -> send.sendButton.isEnabled());
        click(send, R.id.sendButton);
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor("the gift sent", send::isFinishing);

        switchUser();
        MainActivity mine = mineTab(login(phone, "secret1"));
        click(mine, R.id.menuItem6);
        GiftLogActivity log = (GiftLogActivity) next(mine);
        waitFor("the gift in the log", () -> layout(log).contains("Gus\n"));
        assertTrue(screen(log), screen(log).contains("玫瑰"));
        click(mine, R.id.menuItem4);
        UserRankActivity rank = (UserRankActivity) next(mine);
        // Sliding to index 1 switches the rank screen from the score list to the charm list.
        rank.navigationBar.slideBar.listener.onSlide(1);
        waitFor("the charm rank", () -> layout(rank).contains("Gina\n"));
    }

    @Test
    public void enteredInviteCodeIsRecorded() {
        String inviterPhone = newPhone(), phone = newPhone();
        long inviter = createUser(inviterPhone, "secret1", "Ian");
        createUser(phone, "secret1", "Jo");
        String code = null;
        // Each seeded user gets an invite record. The inviter's own code is taken from it, and it
        // stays null if no record matches.
        for (Object o : JSON.parseArray(StandInServer.dump("invites"))) {
            if (((JSONObject) o).getLongValue("uid") == inviter) {
                code = ((JSONObject) o).getString("code");
            }
        }
        MainActivity main = mineTab(login(phone, "secret1"));
        click(main, R.id.menuItem7);
        InviteUserActivity invite = (InviteUserActivity) next(main);
        waitFor("my own code", () -> invite.codeText.getText().length() > 0);
        // The copy button puts the shown code on the clipboard as the first item of the primary
        // clip.
        click(invite, R.id.title_copy);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite.codeText.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(invite, R.id.title_help);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.firstInput.setText(code);
        dialog.confirmButton.performClick();
        waitFor("the code accepted", () -> screen(invite).contains("填写成功"));
        // The invited user's record must name the inviter. If no record matched, the loop would
        // assert nothing.
        for (Object o : JSON.parseArray(StandInServer.dump("invites"))) {
            if (((JSONObject) o).getLongValue("uid") == StandInServer.userId(phone)) {
                assertEquals(inviter, ((JSONObject) o).getLongValue("invitedBy"));
            }
        }

        switchUser();
        MainActivity inviterMain = mineTab(login(inviterPhone, "secret1"));
        click(inviterMain, R.id.menuItem7);
        InviteUserActivity inviterPage = (InviteUserActivity) next(inviterMain);
        waitFor("the invited user listed", () -> layout(inviterPage).contains("Jo\n"));
    }

    @Test
    public void shareOffersTheAppLinkAsText() {
        String phone = newPhone();
        createUser(phone, "secret1", "Sam");
        MainActivity main = mineTab(login(phone, "secret1"));
        click(main, R.id.menuItem8);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share intent carries the app link at the end of its plain text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example"));
    }

    @Test
    public void loginSignsInForTheDay() {
        String phone = newPhone();
        createUser(phone, "secret1", "Dan");
        MainActivity main = mineTab(login(phone, "secret1"));
        // Logging in signs the user in for the day, which raises the server's score to 105.
        waitFor("the sign-in score", () -> info(phone).getJSONObject("property").getIntValue("score") == 105);
        main.mineFragment.refreshUserInfo(); // as pulling the tab down does
        waitFor("the new score on the mine tab", () -> screen(main).contains("105\n"));
    }

    // ---- steps ----

    /** Opens the mine tab and waits until it shows the user. */
    static MainActivity mineTab(MainActivity main) {
        // The tab is ready once its fragment holds a user and the nickname field has text.
        click(main, R.id.tab_mine);
        waitFor("the mine tab", () -> main.mineFragment.user != null && main.mineFragment.nicknameText.getText().length() > 0);
        return main;
    }

    /** Opens the profile editor once the mine tab is quiet, and waits for the profile it asks for (it redraws the form). */
    static EditUserInfoActivity openEdit(MainActivity main) {
        // Settling first lets pending mine-tab work finish before the editor opens.
        settle();
        click(main, R.id.menuItem1);
        EditUserInfoActivity edit = (EditUserInfoActivity) next(main);
        // The editor asks the server for the profile on opening. The current user in UserManager
        // becomes a different object from the one the editor started with once that answer lands.
        // The settle after it lets the form finish redrawing.
        waitFor("the fresh profile", () -> UserManager.getInstance().getCurrentUser() != edit.user);
        settle();
        return edit;
    }

    /** Turns the picker's wheels, left to right, to these values and confirms, as a user scrolling them would. */
    static void pick(int... values) {
        // The wheels are matched to the values in the order find collects them, and get throws if
        // there are fewer wheels than values.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            // setValue does not call the change listener, so it is called by hand with the old and
            // new values, as a scroll would.
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
            }
        }
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Walks the view tree depth first and adds each NumberPicker in child order, without looking
     * inside a picker's own children.
     */
    static void find(View v, List<NumberPicker> wheels) {
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), wheels);
            }
        }
    }

    /** Lays the screen out (lists bind their rows only then) and returns its texts. */
    static String layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 1080 by 4000 size is measured and applied, so lists have room to bind their
        // rows before the text is read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        return screen(activity);
    }

    /**
     * Reads the server's stored record for the user with this phone and parses it as JSON.
     */
    static JSONObject info(String phone) {
        return JSON.parseObject(StandInServer.user(StandInServer.userId(phone)));
    }
}
