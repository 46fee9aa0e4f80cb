/*
 * Tests the contacts tab end to end against StandInServer: adding friends by ID with and without a
 * request, contact search, deleting, blocking, remarks and reports, group lists, and the random
 * match game. Most tests reach a screen through helpers built on one another. contacts selects the
 * tab and waits for its adapter, openRow finds a row by exact text through row and textView and
 * returns the started activity, and searchId uses the "+" menu to reach SearchActivity. The users
 * all share one password, set when phoneOf creates them. Results are checked both on screen and in
 * the server's dumped relation, group and user data, and MainActivity's static contactListFragment
 * is the list every helper reads.
 */
package com.valbenix.norbezo.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.common.GroupInfoActivity;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.common.UserInfoDetailActivity;
import com.valbenix.norbezo.activity.root.GameItemButton;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.activity.setting.SettingActivity;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.contact.game.ContactListFragment;
import base.util.ViewUtil;
import stub.server.StandInServer;

/** Jobs of the contacts tab: friends by ID, friend requests, contact search, groups, the match game, profiles. */
@Config(qualifiers = "h1200dp") // a tall screen: every row of the contact list is laid out
public class ContactJobsTest extends AppTestCase {
    /**
     * Every user created by phoneOf gets this password, and every login in these tests uses it.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void askingByIdIsAcceptedAndBothContactListsShowIt() throws Exception {
        String bob = phoneOf("Bob");
        String alice = phoneOf("Alice");
        long bobId = StandInServer.userId(bob);
        // Bob lets friends in only on request
        login(bob, PASSWORD);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.relation_layout);
        // Picks the dialog option that makes Bob's friends ask first; the server then stores
        // relation rule 1 in his settings.
        tapDialog("需要申请添加");
        waitFor("Bob's rule", () -> JSON.parseObject(StandInServer.user(bobId)).getJSONObject("setting").getIntValue("relation") == 1);

        MainActivity main = switchTo(alice);
        // The search is by Bob's sid as stored on the server, not by his numeric user ID.
        SearchActivity search = searchId(main, sid(bobId));
        UserInfoActivity profile = (UserInfoActivity) next(search);
        waitFor("Bob's profile", () -> screen(profile).contains("Bob"));
        click(profile, R.id.add_friend_button);
        waitFor("the request sent", () -> screen(profile).contains("好友申请已发送"));

        main = switchTo(bob);
        // The new-friends row opens the list of pending requests, where Alice's request has its
        // own accept button.
        ContactApplyActivity requests = (ContactApplyActivity) openRow(main, "新的朋友");
        row(requests.recyclerView, "Alice").findViewById(R.id.apply_button).performClick();
        waitFor("the request accepted", () -> screen(requests).contains("已添加"));
        // row fails the test if it times out, so this line checks that Alice now appears in Bob's
        // contact list.
        row(MainActivity.contactListFragment.recyclerView, "Alice");

        main = switchTo(alice);
        // The tab is shown again after the switch so the list is loaded before Bob's row is looked
        // up.
        contacts(main);
        row(MainActivity.contactListFragment.recyclerView, "Bob");
    }

    @Test
    public void searchingAnUnknownIdSaysSo() {
        MainActivity main = login(phoneOf("Dora"), PASSWORD);
        // A sid no user has: the search answers in place and starts no profile screen.
        SearchActivity search = searchId(main, "999999999");
        waitFor("the answer", () -> screen(search).contains("用户不存在"));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchingContactsFiltersThemByNickname() {
        long bob = StandInServer.userId(phoneOf("Bob"));
        long carol = StandInServer.userId(phoneOf("Carol"));
        MainActivity main = login(phoneOf("Alice"), PASSWORD);
        befriend(main, bob);
        befriend(main, carol);
        SearchActivity search = (SearchActivity) openRow(main, "搜索");
        // "Car" matches Carol's nickname but not Bob's, so only Carol is listed.
        type(search, R.id.search_input_text, "Car");
        waitFor("the filtered contacts", () -> screen(search).contains("Carol"));
        assertFalse(screen(search).contains("Bob"));
    }

    @Test
    public void deletingAFriendRemovesItOnBothSides() {
        long bob = StandInServer.userId(phoneOf("Bob"));
        String alice = phoneOf("Alice");
        MainActivity main = login(alice, PASSWORD);
        befriend(main, bob);
        // the user pulls the list to refresh it first
        ContactListFragment contacts = MainActivity.contactListFragment;
        settle(); // once the list's own loading is over: its end would cancel the pull
        contacts.refreshLayout.autoRefresh();
        // A one-element array so the lambda can record that the Refreshing state was seen at least
        // once.
        boolean[] refreshing = new boolean[1];
        waitFor("the refresh", () -> {
            // Each check first moves the main looper on by 100 ms so the refresh animation and its
            // load can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            refreshing[0] |= contacts.refreshLayout.getState() == RefreshState.Refreshing;
            // The wait ends only after the list went into Refreshing and came back to None,
            // meaning a pull refresh actually ran to its end.
            return refreshing[0] && contacts.refreshLayout.getState() == RefreshState.None;
        });
        UserInfoActivity profile = (UserInfoActivity) openRow(main, "Bob");
        waitFor("Bob's profile", () -> screen(profile).contains("Bob"));
        // The profile's top-right action opens a dialog with the delete option.
        profile.navigationBar.rightText.performClick();
        idle();
        tapDialog("删除好友");
        waitFor("the profile closed", profile::isFinishing);
        waitFor("Bob gone from the contacts", () -> !screen(main).contains("Bob"));
        long aliceId = StandInServer.userId(alice);
        // No relation row may remain in either direction, Alice to Bob or Bob to Alice.
        for (Object r : JSON.parseArray(StandInServer.dump("relations"))) {
            JSONObject relation = (JSONObject) r;
            assertFalse(relation.toString(), relation.getLongValue("fid") == bob && relation.getLongValue("tid") == aliceId
                    || relation.getLongValue("fid") == aliceId && relation.getLongValue("tid") == bob);
        }
    }

    @Test
    public void profileBlocksUnblocksRemarksAndReports() {
        long bob = StandInServer.userId(phoneOf("Bob"));
        String alice = phoneOf("Alice");
        MainActivity main = login(alice, PASSWORD);
        long aliceId = StandInServer.userId(alice);
        befriend(main, bob);
        UserInfoActivity profile = (UserInfoActivity) openRow(main, "Bob");
        waitFor("Bob's profile", () -> screen(profile).contains("Bob"));

        // Blocking is stored as a relation of type 2 from Alice to Bob, and the row's label turns
        // into the unblock text.
        click(profile, R.id.block_row);
        waitFor("blocked", () -> profile.blockText.getText().toString().equals("取消拉黑"));
        assertTrue(relations(aliceId, bob).contains("\"type\":2"));
        click(profile, R.id.block_row);
        waitFor("unblocked", () -> profile.blockText.getText().toString().equals("加入黑名单"));
        assertFalse(relations(aliceId, bob).contains("\"type\":2"));

        click(profile, R.id.remark_row);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameS)).setText("Bobby");
        tapDialog("确定");
        waitFor("the remark", () -> screen(profile).contains("备注已修改"));
        // The remark is stored on Alice's relation row toward Bob.
        assertTrue(relations(aliceId, bob).contains("\"remark\":\"Bobby\""));

        click(profile, R.id.report_row);
        // The report row only has to start ReportActivity.
        assertEquals(ReportActivity.class, next(profile).getClass());
    }

    @Test
    public void profileDetailPageShowsTheUser() {
        long bob = StandInServer.userId(phoneOf("Bobbie"));
        MainActivity main = login(phoneOf("Alice"), PASSWORD);
        // Bobbie is not a friend: her profile is reached by searching her sid.
        UserInfoActivity profile = (UserInfoActivity) next(searchId(main, sid(bob)));
        waitFor("Bobbie's profile", () -> screen(profile).contains("Bobbie"));
        click(profile, R.id.detail_row);
        Activity detail = next(profile);
        assertEquals(UserInfoDetailActivity.class, detail.getClass());
        // The detail page lists the nickname label and value on consecutive lines.
        assertTrue(screen(detail), screen(detail).contains("昵称\nBobbie\n"));
    }

    @Test
    public void hotGroupsListTheHallAndMyGroupsDoNot() {
        MainActivity main = login(phoneOf("Alice"), PASSWORD);
        GroupListActivity hot = (GroupListActivity) openRow(main, "热门群聊");
        // The hall opens as a chat from the hot group list.
        row(hot.recyclerView, "大厅").performClick();
        idle();
        assertEquals(ChatActivity.class, next(hot).getClass());
        GroupListActivity mine = (GroupListActivity) openRow(main, "群聊");
        assertEquals("群聊", mine.navigationBar.titleText.getText().toString());
        // Alice is not a member of the hall, so her own group list, opened from the "群聊" row,
        // leaves it out.
        assertFalse(screen(mine).contains("大厅"));
    }

    @Test
    public void groupChatOpensTheGroupInfoPage() {
        login(phoneOf("Alice"), PASSWORD);
        // ChatActivity takes its target from static fields, so they are set before the screen is
        // started.
        ChatActivity.targetId = hallId();
        ChatActivity.isGroup = true;
        ChatActivity chat = start(ChatActivity.class);
        chat.navigationBar.rightText.performClick();
        Activity info = next(chat);
        assertEquals(GroupInfoActivity.class, info.getClass());
        // The group info page must show both the hall's name and its group number, which comes
        // from the server's groups dump.
        waitFor("the group's info", () -> screen(info).contains("大厅") && screen(info).contains("群号: " + hallId()));
    }

    @Test
    public void randomGameDealsAtMostNineCardsAndOpensAProfile() {
        // A second user besides Alice, so the game has at least one person to deal.
        phoneOf("Gus");
        MainActivity main = login(phoneOf("Alice"), PASSWORD);
        // the notice until confirmed: cancel closes the game
        RandChatActivity game = (RandChatActivity) openRow(main, "匹配聊天");
        tapDialog("取消");
        // Cancelling the first-time notice finishes the game screen at once.
        assertTrue(game.isFinishing());
        RandChatActivity again = (RandChatActivity) openRow(main, "匹配聊天");
        tapDialog("确定");
        waitFor("the countdown", () -> screen(again).contains("倒计时"));
        // The countdown starts at 5 seconds.
        assertTrue(screen(again), screen(again).contains("倒计时5 s"));
        waitFor("the cards", () -> screen(again).contains("剩余次数 3次"));
        int dealt = 0;
        GameItemButton card = null;
        // Counts the buttons that hold a user; card keeps the last of them for the click.
        for (GameItemButton button : again.itemButtons) {
            if (button.userInfo != null) {
                dealt++;
                card = button;
            }
        }
        assertTrue("dealt " + dealt, dealt >= 1 && dealt <= 9);
        String nick = card.userInfo.getNickName();
        card.performClick();
        Activity profile = next(again);
        assertEquals(UserInfoActivity.class, profile.getClass());
        waitFor("the profile", () -> screen(profile).contains(nick));
        // Opening one card uses one try: 3 left becomes 2.
        assertTrue(screen(again).contains("剩余次数 2次"));
    }

    @Test
    public void closingTheRandomGameEndsItsTimers() {
        MainActivity main = login(phoneOf("Alice"), PASSWORD);
        ViewUtil.getEditor().putBoolean("FirstOpenRandUserVC", true).commit(); // the notice confirmed before
        RandChatActivity game = (RandChatActivity) openRow(main, "匹配聊天");
        // Waits until the match timer exists, since its cancellation is what is checked.
        waitFor("the countdown", () -> game.matchTimer != null);
        click(game, R.id.close);
        destroy(game);
        for (Timer timer : new Timer[]{game.matchTimer, game.pollTimer}) {
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so the throw
            // proves each timer was cancelled when the game closed.
            assertThrows("cancelled", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        }
    }

    // ---- steps ----

    /** A new user on the server with this nickname; returns the phone. */
    private static String phoneOf(String nickName) {
        String phone = newPhone();
        createUser(phone, PASSWORD, nickName);
        return phone;
    }

    /**
     * Reads the sid, the ID users search by, from the server's user record.
     */
    private static String sid(long uid) {
        return JSON.parseObject(StandInServer.user(uid)).getString("sid");
    }

    /** The phone passes to another user: the first logs out, the app starts afresh, the other logs in. */
    private static MainActivity switchTo(String phone) {
        switchUser();
        return login(phone, PASSWORD);
    }

    /** Shows the contacts tab once its list is loaded. */
    private static ContactListFragment contacts(MainActivity main) {
        click(main, R.id.tab_second);
        ContactListFragment fragment = MainActivity.contactListFragment;
        waitFor("the contact list", () -> fragment.contactAdapter != null);
        return fragment;
    }

    /** Taps the contacts-tab row showing this text and returns the screen it opens. */
    private static Activity openRow(MainActivity main, String text) {
        row(contacts(main).recyclerView, text).performClick();
        idle();
        return next(main);
    }

    /** The "+" menu's 添加好友: types the ID and presses search. */
    private static SearchActivity searchId(MainActivity main, String id) {
        // The "+" button opens a popup menu, and menu item 2 is the one that starts the search
        // screen.
        contacts(main).addButton.performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        SearchActivity search = (SearchActivity) next(main);
        type(search, R.id.search_input_text, id);
        // Calls the editor action directly, as a keyboard search key would, so the search runs
        // without a button.
        search.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** Adds a user who lets anyone add them: found by ID, added from the profile, friends at once. */
    private static void befriend(MainActivity main, long uid) {
        SearchActivity search = searchId(main, sid(uid));
        UserInfoActivity profile = (UserInfoActivity) next(search);
        // Waits until the add button shows and the profile text includes "ID: ", so the loaded
        // profile is what gets added.
        waitFor("the profile", () -> profile.addButton.getVisibility() == View.VISIBLE && screen(profile).contains("ID: "));
        click(profile, R.id.add_friend_button);
        waitFor("the friend added", profile::isFinishing);
        // Closes the search screen that was left open under the profile.
        search.finish();
        String nick = JSON.parseObject(StandInServer.user(uid)).getJSONObject("info").getString("nickName");
        // Ends only once the new friend's nickname appears in the contact list.
        row(MainActivity.contactListFragment.recyclerView, nick);
    }

    /** Waits for the row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor("a row showing " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        return textView(view, text) != null;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; a partial match does
     * not count.
     */
    private static View textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the button of the open dialog that shows this text. */
    private static void tapDialog(String text) {
        idle();
        View button = textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /** The server's relation rows from one user to another. */
    private static String relations(long fid, long tid) {
        JSONArray found = new JSONArray();
        for (Object r : JSON.parseArray(StandInServer.dump("relations"))) {
            JSONObject relation = (JSONObject) r;
            if (relation.getLongValue("fid") == fid && relation.getLongValue("tid") == tid) {
                found.add(relation);
            }
        }
        return found.toJSONString();
    }

    /**
     * Returns the "idx" of the group named "大厅" in the server's group dump, and fails the test if
     * no such group exists.
     */
    private static long hallId() {
        for (Object g : JSON.parseArray(StandInServer.dump("groups"))) {
            if ("大厅".equals(((JSONObject) g).getString("name"))) {
                return ((JSONObject) g).getLongValue("idx");
            }
        }
        throw new AssertionError("no hall");
    }
}
