/*
 * Drives the chat screen's more panel through whole user flows against StandInServer, checking
 * both the screens and the server's stored user data. Each test logs in, opens a chat and taps
 * panel buttons. It then follows the activity each tap starts: sending a gift, sending and
 * grabbing a group red packet, and a voice room that is minimised to a floating view, restored,
 * hung up and joined from the other side. Server state is read back through property, which parses
 * a user's stored property object (coins, charm, score), and overlays reads the views held by the
 * shadow window manager.
 */
package com.valbenix.norbezo.activity.chat;

import static com.valbenix.norbezo.activity.chat.ChatJobsTest.Peer;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.holder;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.keyed;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.messagesTo;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.openChat;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.phoneOf;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.row;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.rows;
import static com.valbenix.norbezo.activity.chat.ChatJobsTest.switchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.bonus.BonusDetailActivity;
import com.valbenix.norbezo.activity.bonus.BonusSendActivity;
import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.activity.liveCall.RTMiniView;
import com.valbenix.norbezo.activity.liveCall.RTVoiceActivity;
import com.valbenix.norbezo.activity.root.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.chat.ui.MessageDialog;
import stub.server.StandInServer;

/** Jobs of the chat's more panel: a gift, a red packet and its detail, the voice room. */
@Config(qualifiers = "h1200dp")
public class ChatPanelJobsTest extends AppTestCase {
    /**
     * Used with the phones from ChatJobsTest.phoneOf for every login here, and for the user
     * switches done through switchTo.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void giftIsRefusedWithoutCoinsAndLowersTheSendersCoins() {
        // Alice starts with no coins, so the first gift must be refused before Peer buys her some.
        String alice = phoneOf("Alice");
        long aliceId = StandInServer.userId(alice);
        long bob = StandInServer.userId(phoneOf("Bob"));
        login(alice, PASSWORD);
        ChatActivity chat = openChat(bob);
        GiftSendActivity gifts = sendGift(chat);
        // The refusal keeps the gift screen open, so the same screen can be reused to check how an
        // empty count is handled.
        waitFor("the refusal", () -> screen(gifts).contains("神秘币不足,请先充值"));
        assertFalse(gifts.isFinishing());
        type(gifts, R.id.countInput, "");
        click(gifts, R.id.sendButton);
        // Sending with an empty count does not go through empty: the field is put back to "1".
        assertEquals("1", gifts.countInput.getText().toString());

        new Peer(alice).buyCoins();
        // The coin balance is read after the purchase, so the expected drop of 10 depends only on
        // the gift.
        long coins = property(aliceId).getLongValue("coins");
        GiftSendActivity again = sendGift(chat);
        waitFor("the gift sent", again::isFinishing);
        assertEquals(coins - 10, property(aliceId).getLongValue("coins"));
        // One rose at 10 coins, the price in the confirmation text, gives Bob exactly 10 charm.
        assertEquals(10, property(bob).getLongValue("charm"));
        waitFor("the gift in the chat", () -> rows(chat).toString().contains("[玫瑰 x1][赠送给 Bob]"));
    }

    @Test
    public void redPacketIsSentInAGroupAndGrabbedWithItsDetail() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        long aliceId = StandInServer.userId(alice);
        long bobId = StandInServer.userId(bob);
        long carol = StandInServer.userId(phoneOf("Carol"));
        keyed();
        Peer peer = new Peer(alice);
        peer.befriend(bobId);
        peer.befriend(carol);
        // Creates the group from Alice's side through the server API, with both friends' IDs
        // joined by a comma in "uids".
        peer.request("group/create", "name", "", "uids", bobId + "," + carol, "type", 1, "info", "");
        MainActivity main = login(alice, PASSWORD);
        // Sign-in adds to the score after login, so the test waits for 105 before taking any
        // baseline; a baseline read earlier would make the later drop of 20 come out wrong.
        waitFor("Alice's sign-in score", () -> property(aliceId).getLongValue("score") == 105);
        ChatActivity chat = openGroup(main);
        click(chat, R.id.btnShowMore);
        click(chat, R.id.locationButton);
        BonusSendActivity send = (BonusSendActivity) next(chat);
        type(send, R.id.totalEditText, "1");
        type(send, R.id.countEditText, "2");
        click(send, R.id.sendButton);
        // A total of 1 split into 2 packets is refused with an input error.
        waitFor("the refusal", () -> screen(send).contains("输入错误"));
        type(send, R.id.totalEditText, "");
        click(send, R.id.sendButton);
        type(send, R.id.totalEditText, "20");
        ChatJobsTest.tick();
        click(send, R.id.sendButton);
        long score = property(aliceId).getLongValue("score");
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("您将发出红包 共20神秘值 数量2个,将扣除神秘值 20,确定这么做?", dialog.messageView.getText().toString());
        // The confirmation states 20 in 2 packets and a deduction of 20, and confirming it is what
        // sends the packet.
        dialog.confirmButton.performClick();
        waitFor("the red packet sent", send::isFinishing);
        assertEquals(score - 20, property(aliceId).getLongValue("score"));
        waitFor("the red packet in the chat", () -> rows(chat).toString().contains("[恭喜发财,大吉大利!][点击领取]"));

        main = switchTo(this, bob);
        waitFor("Bob's sign-in score", () -> property(bobId).getLongValue("score") == 105);
        // Bob's baseline is also taken only after his sign-in bonus has landed, so got counts just
        // the grabbed amount.
        long before = property(bobId).getLongValue("score");
        ChatActivity bobsChat = openGroup(main);
        waitFor("the red packet", () -> rows(bobsChat).toString().contains("[点击领取]"));
        // The newest row is the red packet, and its position is kept because the same row must
        // later show it as grabbed.
        int position = rows(bobsChat).size() - 1;
        holder(bobsChat, position).bodyLayout.performClick();
        waitFor("the red packet grabbed", () -> rows(bobsChat).get(position).contains("[已领取]"));
        BonusDetailActivity detail = (BonusDetailActivity) next(bobsChat);
        long got = property(bobId).getLongValue("score") - before;
        // With 20 shared over 2 packets and each packet worth at least 1, the first grab leaves at
        // least 1 for the second, so it lies between 1 and 19.
        assertTrue("grabbed " + got, got >= 1 && got <= 19);
        waitFor("the detail", () -> screen(detail).contains("Alice 发的红包\n恭喜发财,大吉大利!\n" + got + "神秘值\n总共2个红包,剩余1个红包"));
        // Bob's grab is the only one, so he must be marked as best luck with the same amount.
        waitFor("the best luck of the only grab", () -> screen(detail).contains("Bob\n") && screen(detail).contains(got + " 神秘值\n手气最佳"));
    }

    @Test
    public void voiceRoomInviteMinimiseReturnJoinAndHangUp() throws Exception {
        // Lets the app add the minimised room as a window overlay.
        ShadowSettings.setCanDrawOverlays(true);
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        long aliceId = StandInServer.userId(alice);
        MainActivity main = login(alice, PASSWORD);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        click(chat, R.id.btnShowMore);
        click(chat, R.id.sendButton);
        RTVoiceActivity room = entered((RTVoiceActivity) next(chat));
        assertTrue(screen(room), screen(room).contains("语音聊天室"));
        waitFor("the invitation", () -> messagesTo(StandInServer.userId(bob)).size() == 1);
        JSONObject invitation = messagesTo(StandInServer.userId(bob)).get(0);
        // The invitation reaches Bob as a message of ctype 13, and its JSON content names Alice's
        // ID as the room ID.
        assertEquals(13, invitation.getIntValue("ctype"));
        assertEquals(aliceId, JSON.parseObject(invitation.getString("content")).getLongValue("roomId"));
        click(room, R.id.closeButton);
        assertTrue(room.isFinishing());
        // Closing the room does not end the call: the room screen finishes and MainActivity's mini
        // view is added as an overlay.
        assertTrue(overlays(main).contains(main.miniView));
        long down = SystemClock.uptimeMillis();
        main.miniView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 700, 0));
        main.miniView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 300, 500, 0));
        WindowManager.LayoutParams dragged = (WindowManager.LayoutParams) main.miniView.getLayoutParams();
        // A move to (300, 500) puts the view's top-left at the finger minus half its size, which
        // keeps the view centred under the finger.
        assertEquals("the mini view follows the finger", 300 - main.miniView.getWidth() / 2, dragged.x);
        assertEquals(500 - main.miniView.getHeight() / 2, dragged.y);
        main.miniView.performClick();
        click(entered((RTVoiceActivity) next(main)), R.id.closeButton); // minimised a second time
        main.miniView.performClick();
        RTVoiceActivity back = entered((RTVoiceActivity) next(main));
        click(back, R.id.hangupButton);
        assertTrue(back.isFinishing());
        // Hanging up removes every RTMiniView overlay.
        assertFalse(overlays(main).stream().anyMatch(view -> view instanceof RTMiniView));
        long seconds = main.miniView.seconds;
        Thread.sleep(1500);
        // The clock is read, then 1.5 seconds pass; an unchanged count shows the closed view's
        // timer no longer ticks.
        assertEquals("the closed mini view's clock stopped", seconds, main.miniView.seconds);
        // The more panel may already be showing from the first call, so it is opened only when
        // hidden before the room button is pressed.
        if (chat.inputBar.morePanel.getVisibility() != View.VISIBLE) {
            click(chat, R.id.btnShowMore);
        }
        click(chat, R.id.sendButton);
        RTVoiceActivity again = entered((RTVoiceActivity) next(chat));
        click(again, R.id.hangupButton); // a second call, never minimised, ends as well
        assertTrue(again.isFinishing());

        switchTo(this, bob);
        ChatActivity bobsChat = openChat(aliceId);
        // Bob sees both invitations, and the second row shows the call still running, so its call
        // area is what he taps to join.
        waitFor("the invitations", () -> rows(bobsChat).size() == 2 && rows(bobsChat).get(1).contains("[通话中..]"));
        ((View) holder(bobsChat, 1).itemView.findViewById(R.id.call_text).getParent()).performClick();
        RTVoiceActivity joined = entered((RTVoiceActivity) next(bobsChat));
        assertEquals(aliceId, RTVoiceActivity.roomId);
        assertTrue(screen(joined), screen(joined).contains("语音聊天室"));
        // Joining records Bob's ID in the server's room data.
        assertTrue(StandInServer.dump("rooms"), StandInServer.dump("rooms").contains(String.valueOf(StandInServer.userId(bob))));
        joined.onBackPressed();
        destroy(joined);
        // Leaving with back and then destroying the screen must leave local audio stopped.
        assertFalse("the microphone is off after leaving with back", TRTCCloud.sharedInstance(joined).localAudioStarted);
    }

    // ---- steps ----

    /** Opens the gift screen from the chat's more panel and sends its first gift, confirmed. */
    private static GiftSendActivity sendGift(ChatActivity chat) {
        if (chat.inputBar.morePanel.getVisibility() != View.VISIBLE) {
            click(chat, R.id.btnShowMore);
        }
        click(chat, R.id.cameraButton);
        GiftSendActivity gifts = (GiftSendActivity) next(chat);
        waitFor("the gifts", () -> gifts.sendButton.isEnabled());
        click(gifts, R.id.sendButton);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("您将赠送 玫瑰 X 1给 Bob,将扣除神秘币 10,确定这么做?", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        idle();
        return gifts;
    }

    /** Opens the only group chat from the messages tab. */
    private static ChatActivity openGroup(MainActivity main) {
        row(MainActivity.conversationListFragment.conversationList, "Alice、Bob、Carol").performClick();
        return (ChatActivity) next(main);
    }

    /** Waits until the voice room shows the user's own tile: the room is entered and its buttons work. */
    private static RTVoiceActivity entered(RTVoiceActivity room) {
        waitFor("the room entered", () -> room.headViews.stream().anyMatch(head -> head.getVisibility() == View.VISIBLE));
        return room;
    }

    /**
     * Reads the user from StandInServer and returns the "property" object, where coins, charm and
     * score are stored.
     */
    private static JSONObject property(long uid) {
        return JSON.parseObject(StandInServer.user(uid)).getJSONObject("property");
    }

    /**
     * Returns the views the Robolectric window manager holds, which include overlays added outside
     * any activity.
     */
    private static List<View> overlays(MainActivity main) {
        WindowManager wm = (WindowManager) main.getSystemService(android.content.Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
