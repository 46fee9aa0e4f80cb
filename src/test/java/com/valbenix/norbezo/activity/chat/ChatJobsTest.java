/*
 * Drives the messages tab and the chat screen end to end under Robolectric. Each test registers
 * users on StandInServer, logs one of them in, and acts through real views: key events, clicks,
 * touch events and answers to the picture picker. It then checks two things: the rows the chat
 * lays out, and what the server recorded, read back through StandInServer.dump. The static helpers
 * below hold the shared steps: send wraps an action in a clock tick and a wait on the server's
 * message count, row and holder scroll and lay out a list before reading it, and Peer logs in as a
 * second user to act from another phone. The static clock is shared by all tests, and
 * serverOnRealTime sets the server time back to 0 after each one.
 */
package com.valbenix.norbezo.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.contact.ContactApplyActivity;
import com.valbenix.norbezo.activity.gift.GiftLogActivity;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import app.chat.core.ui.subject.SubjectFragment;
import app.chat.ui.AesUtil;
import app.chat.ui.AudioRecorder;
import app.chat.ui.EventBus;
import app.chat.ui.MessageDialog;
import app.chat.view.MessageViewHolder;
import app.chat.view.VoiceMessageHolder;
import base.util.ViewUtil;
import chat.service.DatabaseHelper;
import chat.service.HttpClient;
import chat.service.MessageManager;
import chat.service.UserManager;
import d.i.a.callback.RequestCallback;
import stub.server.StandInServer;

/** Jobs of the messages tab and the chat screen, each with two users on the stand-in server. */
@Config(qualifiers = "h1200dp") // a tall screen: every row of a chat is laid out
public class ChatJobsTest extends AppTestCase {
    /**
     * The single password of every user phoneOf creates. login and switchTo pass it as it is,
     * while Peer hashes it first with ViewUtil.hashPassword.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Alice sends Bob one message of each kind. Each goes through send, so they land a second
     * apart and come back in sending order. Bob then opens the chat from the messages tab. The
     * test checks the four rows, closes the chat through its own controller, and checks that the
     * unread count is cleared both on screen and in the server's conversation record.
     */
    @Test
    public void textEmojiPictureAndVoiceArriveInOrderAndAreMarkedRead() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        login(alice, PASSWORD);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        // Each key goes to the box as a down event followed by an up event, as a hardware keyboard
        // would send it.
        for (int key : new int[]{KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K}) {  // a hardware keyboard types into the box
            chat.inputBar.inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            chat.inputBar.inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("ok", chat.inputBar.inputEditText.getText().toString());
        // This call is not wrapped in send, because send waits for the server's message count to
        // grow, and an empty text adds nothing to wait for.
        enter(chat, "");  // an empty text is not sent: the server ends up with the four messages below
        send(() -> enter(chat, "hello bob"));
        send(() -> {
            // After the btnVoiceList click, the emoji grid is looked up inside the face panel. The
            // cell at adapter position 3 puts "[emoji3]" into the box, and the panel's "发送" text
            // sends it.
            click(chat, R.id.btnVoiceList);
            emojiGrid(chat).findViewHolderForAdapterPosition(3).itemView.performClick();
            assertEquals("[emoji3]", chat.inputBar.inputEditText.getText().toString());
            clickText(chat.inputBar.facePanel, "发送");
        });
        // pick opens the more panel if it is hidden, then answers whatever picker R.id.emojiButton
        // starts with one small JPEG.
        send(() -> pick(chat, R.id.emojiButton, media(jpeg(), "image/jpeg")));
        send(() -> holdToTalk(chat));
        // The count is four, not five, because the empty entry earlier reached nothing.
        assertEquals(4, messagesBetween(StandInServer.userId(alice), StandInServer.userId(bob)).size());

        // Bob now logs in on the same app, so Alice's four messages are waiting for him as unread.
        MainActivity main = switchTo(this, bob);
        waitFor("the unread count", () -> "4".equals(text(row(MainActivity.conversationListFragment.conversationList, "Alice"), R.id.unread_text)));
        row(MainActivity.conversationListFragment.conversationList, "Alice").performClick();
        // The offline-message listeners are counted before Bob's chat is built, so the count can
        // be compared again once that chat is destroyed.
        Vector<EventBus.EventListener> offline = EventBus.getInstance().listeners.get("DKReceivedOffLineMessages");
        int listening = offline.size();
        // The chat is built by hand from the intent the row click started, rather than through
        // next. This gives the test an ActivityController, so it can drive pause, stop and destroy
        // itself.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity bobsChat = controller.get();
        waitFor("the four messages", () -> rows(bobsChat).size() == 4);
        List<String> rows = rows(bobsChat);
        // A row reads as its holder's class name, a colon, then the bracketed texts that texts
        // gathers, for example "TextMessageHolder:...[hello bob]...".
        assertTrue(rows.toString(), rows.get(0).startsWith("TextMessageHolder") && rows.get(0).contains("[hello bob]"));
        assertTrue(rows.toString(), rows.get(1).startsWith("TextMessageHolder") && rows.get(1).contains("[[emoji3]]"));
        assertTrue(rows.toString(), rows.get(2).startsWith("MediaImageHolder"));
        // "[2'']" matches the two seconds for which holdToTalk keeps the button pressed.
        assertTrue(rows.toString(), rows.get(3).startsWith("VoiceMessageHolder") && rows.get(3).contains("[2'']"));
        // The back listener is called directly with a null view, and only after that is the
        // activity destroyed through the controller.
        bobsChat.navigationBar.backClickListener.onClick(null);
        controller.pause().stop().destroy();
        assertEquals(listening, offline.size()); // the closed chat no longer listens
        // text returns "" when the unread TextView is not visible, so an empty string means the
        // badge is hidden.
        waitFor("the conversation read", () -> "".equals(text(row(MainActivity.conversationListFragment.conversationList, "Alice"), R.id.unread_text)));
        // Bob's record toward Alice on the server must also have no unread messages left.
        assertEquals(0, conversation(StandInServer.userId(bob), StandInServer.userId(alice)).getIntValue("unread"));
    }

    /**
     * Alice starts a three-member group from the plus menu. She types "@" into a message, picks
     * Bob, and sends it. The mention shows as one tappable span. The message sent after it carries
     * nothing of the mention. Bob's list row shows the mention mark.
     */
    @Test
    public void groupFromThePlusMenuAndAMentionThatReachesTheMentioned() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        long carol = StandInServer.userId(phoneOf("Carol"));
        // keyed must come first: Peer sends through HttpClient with AesUtil.loadKey(), so the app
        // has to have fetched its request key.
        keyed();
        Peer peer = new Peer(alice);
        peer.befriend(StandInServer.userId(bob));
        peer.befriend(carol);
        MainActivity main = login(alice, PASSWORD);
        MainActivity.conversationListFragment.addButton.performClick();
        // The item with id 1 in the plus button's popup opens the user picker, whose screen must
        // contain "发起群聊".
        menuItem(1);
        SelectUserActivity picker = (SelectUserActivity) next(main);
        assertTrue(screen(picker), screen(picker).contains("发起群聊"));
        row(picker.userList, "Bob").performClick();
        row(picker.userList, "Carol").performClick();
        // The right text counts the ticked users, so picking two gives "完成(2)".
        assertEquals("完成(2)", picker.navigationBar.rightText.getText().toString());
        picker.navigationBar.rightText.performClick();
        // Tapping the right text creates the group, and the picker finishes once the server has
        // answered.
        waitFor("the group created", picker::isFinishing);
        // The new group is listed under its members' names joined with "、".
        row(MainActivity.conversationListFragment.conversationList, "Alice、Bob、Carol").performClick();
        ChatActivity chat = (ChatActivity) next(main);
        chat.inputBar.inputEditText.setText("hi there");
        // The "@" is inserted at the cursor rather than set with the rest of the text, so that the
        // box sees a single typed "@". That insertion starts the member picker, which next(chat)
        // then returns.
        chat.inputBar.inputEditText.setSelection(3);
        chat.inputBar.inputEditText.getText().insert(3, "@");  // typed with the cursor after "hi "
        SelectUserActivity members = (SelectUserActivity) next(chat);
        row(members.userList, "Bob").performClick();
        members.navigationBar.rightText.performClick();
        idle();
        // The chosen name goes in after the @, with a trailing space. "hi " + "@Bob " + "there"
        // gives "hi @Bob there".
        assertEquals("hi @Bob there", chat.inputBar.inputEditText.getText().toString());
        // The "x" gives the face panel's "删除" text a plain character to take, so the test can
        // check that the mention before it stays whole.
        chat.inputBar.inputEditText.getText().append("x");
        click(chat, R.id.btnVoiceList);
        clickText(chat.inputBar.facePanel, "删除"); // takes the x, not the mention with it
        assertEquals("hi @Bob there", chat.inputBar.inputEditText.getText().toString());
        send(() -> enter(chat, chat.inputBar.inputEditText.getText().toString()));
        // The row is found by its whole bracketed text, and the TextView inside it that shows
        // exactly the sent text is then read as a Spanned.
        Spanned shown = (Spanned) findText(row(chat.messageList, "hi @Bob there"), "hi @Bob there").getText();
        ClickableSpan[] mention = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, mention.length);  // "@Bob " shows as a name to tap
        // The span starts at offset 3, where the "@" was typed.
        assertEquals(3, shown.getSpanStart(mention[0]));
        send(() -> enter(chat, "bye"));
        // The server's last message is "bye", sent right after the mention.
        JSONArray sent = JSON.parseArray(StandInServer.dump("messages"));
        assertEquals("bye", sent.getJSONObject(sent.size() - 1).getString("content"));
        // Its extra is read through String.valueOf, so a missing extra becomes "null". The extra
        // must not contain "idx".
        assertFalse(String.valueOf(sent.getJSONObject(sent.size() - 1).getString("extra")).contains("idx"));

        switchTo(this, bob);
        // On Bob's side, the group row's at_text shows the mark "[有人@你]", while extra_text shows
        // the last message.
        waitFor("the mention mark", () -> "[有人@你]".equals(text(row(MainActivity.conversationListFragment.conversationList, "Alice、Bob、Carol"), R.id.at_text)));
        assertEquals("bye", text(row(MainActivity.conversationListFragment.conversationList, "Alice、Bob、Carol"), R.id.extra_text));
    }

    /**
     * Fourteen friends plus Zed overflow a 400dp screen. Zed's profile is removed from the local
     * database before the picker opens. After the test ticks the top row and scrolls, every row on
     * screen must show the tick that matches its user's selection, and Zed must not be listed.
     */
    @Test
    @Config(qualifiers = "h400dp") // a short screen: the list of friends scrolls
    public void thePickerLeavesOutAFriendNotLoadedAndTicksOnlyTheChosen() throws Exception {
        String alice = phoneOf("Alice");
        long zed = StandInServer.userId(phoneOf("Zed"));
        keyed();
        Peer peer = new Peer(alice);
        peer.befriend(zed);
        // Fourteen friends are made so that, together with Zed, the list is longer than the short
        // screen.
        for (int i = 0; i < 14; i++) {
            peer.befriend(StandInServer.userId(phoneOf("Friend" + i)));
        }
        MainActivity main = login(alice, PASSWORD);
        // settle runs first, so the deletion comes after whatever the login stored locally.
        settle();
        // The condition is passed as a raw SQL fragment, with Zed's server id inlined.
        DatabaseHelper.getInstance().deleteWhere(DKUser.class, "where idx = " + zed); // Zed's profile is not loaded yet
        MainActivity.conversationListFragment.addButton.performClick();
        menuItem(1);
        SelectUserActivity picker = (SelectUserActivity) next(main);
        // This waits until Friend0 is laid out, which shows the list has loaded. The tap then goes
        // to the first child on screen, whichever user that is.
        row(picker.userList, "Friend0");
        picker.userList.getChildAt(0).performClick();
        // Scrolling 10000 px reaches the end of the list, and frame lets the rows that scrolled in
        // be bound.
        picker.userList.scrollBy(0, 10000);
        frame();
        // Each row on screen after the scroll must show ic_tick_selected exactly when its user
        // isSelect, and ic_tick_unselected otherwise.
        for (int i = 0; i < picker.userList.getChildCount(); i++) {
            SelectUserActivity.UserAdapter.UserViewHolder holder = (SelectUserActivity.UserAdapter.UserViewHolder) picker.userList.getChildViewHolder(picker.userList.getChildAt(i));
            assertEquals(holder.user.isSelect() ? R.drawable.ic_tick_selected : R.drawable.ic_tick_unselected,
                    shadowOf(holder.checkIcon.getDrawable()).getCreatedFromResId());
        }
        assertFalse(screen(picker), screen(picker).contains("Zed"));
    }

    /**
     * A GIF and a video are picked together through R.id.emojiButton, then one JPEG through
     * R.id.mediaButton. The test checks each message's ctype, the file extensions, that the
     * uploads are stored on the server, and the three row kinds in order.
     */
    @Test
    public void gifAndVideoFromTheAlbumAndAPhotoFromTheCamera() throws Exception {
        long bob = StandInServer.userId(phoneOf("Bob"));
        login(phoneOf("Alice"), PASSWORD);
        ChatActivity chat = openChat(bob);
        // send only waits for the count to grow by at least one, so the second file of this pick
        // is waited for on the next line.
        send(() -> pick(chat, R.id.emojiButton, media(gif(), "image/gif"), media(video(), "video/mp4")));
        waitFor("the video", () -> messagesTo(bob).size() == 2);
        send(() -> pick(chat, R.id.mediaButton, media(jpeg(), "image/jpeg")));
        List<JSONObject> sent = messagesTo(bob);
        // The server may hold the two in either order. The message with ctype 6 is taken as the
        // GIF and the one with ctype 10 as the video.
        JSONObject gif = sent.get(0).getIntValue("ctype") == 6 ? sent.get(0) : sent.get(1);
        JSONObject video = sent.get(0).getIntValue("ctype") == 10 ? sent.get(0) : sent.get(1);
        assertEquals("gif", file(gif).getString("extension"));
        // The video message also carries a preview file, whose extension must be "jpeg".
        assertEquals("jpeg", file(video).getJSONObject("previewFile").getString("extension"));
        // StandInServer.file takes "src/" plus the message's path and is non-null when the upload
        // is stored.
        assertTrue(StandInServer.file("src/" + file(video).getString("path")) != null);
        assertTrue(StandInServer.file("src/" + file(video).getJSONObject("previewFile").getString("path")) != null);
        // The JPEG from R.id.mediaButton goes up with ctype 6, the same ctype as the GIF.
        assertEquals(6, sent.get(2).getIntValue("ctype"));
        assertTrue(StandInServer.file("src/" + file(sent.get(2)).getString("path")) != null);
        List<String> rows = rows(chat);
        assertTrue(rows.toString(), rows.size() == 3 && rows.get(0).startsWith("MediaImageHolder")
                && rows.get(1).startsWith("VideoMessageHolder") && rows.get(2).startsWith("MediaImageHolder"));
    }

    /**
     * A 1600 by 1600 JPEG is sent, and the stored upload must be at most 800 px wide. A file of
     * text bytes named .jpg is then picked. Its row must reach send status 3, and nothing new may
     * reach the server.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real: a file that is no picture gives none
    public void aBigSquarePhotoGoesUpShrunkAndAFileThatIsNoPictureIsMarkedFailed() throws Exception {
        long bob = StandInServer.userId(phoneOf("Bob"));
        login(phoneOf("Alice"), PASSWORD);
        ChatActivity chat = openChat(bob);
        File square = File.createTempFile("square", ".jpg");
        // A 1600 by 1600 RGB image written as a JPEG: large enough that it has to be shrunk on the
        // way up.
        ImageIO.write(new BufferedImage(1600, 1600, BufferedImage.TYPE_INT_RGB), "jpg", square);
        send(() -> pick(chat, R.id.mediaButton, media(square, "image/jpeg")));
        byte[] stored = StandInServer.file("src/" + file(messagesTo(bob).get(0)).getString("path"));
        int width = ImageIO.read(new java.io.ByteArrayInputStream(stored)).getWidth();
        // For example, halving 1600 gives 800, which passes. The unshrunk 1600 would fail.
        assertTrue("width " + width, width <= 800);
        File broken = File.createTempFile("broken", ".jpg");
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        // This pick is not wrapped in send, because no message reaches the server and send's wait
        // would never be met.
        pick(chat, R.id.mediaButton, media(broken, "image/jpeg"));
        // The broken file's row is at position 1, below the photo.
        waitFor("the message marked unsent", () -> holder(chat, 1).message.getSendStatus() == 3);
        // The server still holds only the photo.
        assertEquals(1, messagesTo(bob).size());
    }

    /**
     * Alice sends a picture, a video and a voice note. Bob opens the chat and taps each one. The
     * picture opens the library's preview screen, the video opens its player with a downloaded
     * file, and the voice note plays, marks itself read, and stops when tapped again.
     */
    @Test
    public void receivedPictureVideoAndVoiceOpenAndPlay() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        login(alice, PASSWORD);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        send(() -> pick(chat, R.id.emojiButton, media(jpeg(), "image/jpeg")));
        send(() -> pick(chat, R.id.emojiButton, media(video(), "video/mp4")));
        send(() -> holdToTalk(chat));

        switchTo(this, bob);
        ChatActivity bobsChat = openChat(StandInServer.userId(alice));
        waitFor("the three messages", () -> rows(bobsChat).size() == 3);
        // The tap goes to the parent of image_view, not to image_view itself.
        libraryTap((View) holder(bobsChat, 0).itemView.findViewById(R.id.image_view).getParent());
        // The library's screens are compared by class name as a string.
        assertEquals("com.luck.picture.lib.PictureExternalPreviewActivity", next(bobsChat).getClass().getName());
        libraryTap(holder(bobsChat, 1).itemView.findViewById(R.id.play_button));
        Activity player = next(bobsChat);
        assertEquals("com.luck.picture.lib.PictureVideoPlayActivity", player.getClass().getName());
        // The player is handed a local path whose file is not empty, so the video has been
        // downloaded.
        assertTrue(new File(player.getIntent().getStringExtra("videoPath")).length() > 0);
        // Every media player created from now on reports 1500 ms of audio with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        holder(bobsChat, 2).itemView.findViewById(R.id.body_layout).performClick();
        waitFor("the voice playing", () -> AudioRecorder.instance.mediaPlayer != null && AudioRecorder.instance.mediaPlayer.isPlaying());
        // Idling 2 s goes past the 1500 ms length, so playback ends and the recorder clears its
        // player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AudioRecorder.instance.mediaPlayer == null);
        // After one full play, the voice message counts as read.
        assertEquals(1, holder(bobsChat, 2).message.getIsRead());
        VoiceMessageHolder voice = (VoiceMessageHolder) holder(bobsChat, 2);
        voice.bodyLayout.performClick();
        // A second tap starts playing again, and the icon gets an animation drawable.
        waitFor("the playing animation", () -> voice.voiceIcon.getDrawable() != null);
        voice.bodyLayout.performClick();  // a tap while it plays stops it
        // After the stop, the holder at position 2 shows ico_yuyinbofang again.
        assertEquals(R.drawable.ico_yuyinbofang, shadowOf(((VoiceMessageHolder) holder(bobsChat, 2)).voiceIcon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Alice sends three texts, then copies the first, deletes the third and recalls the second.
     * The test checks the clipboard, the toast, and her rows. Bob then sees the copied text, a
     * recall notice in place of the second, and the third text, which the delete did not remove on
     * his side.
     */
    @Test
    public void copyDeleteAndRecallAndTheOtherSeesTheRecall() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        login(alice, PASSWORD);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        send(() -> enter(chat, "copy me"));
        send(() -> enter(chat, "recall me"));
        send(() -> enter(chat, "delete me"));
        // Position 0 is "copy me", because send spaces the three messages a second apart.
        messageMenu(chat, 0, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitFor("the toast", () -> screen(chat).contains("复制成功"));
        // The delete comes before the recall, and "delete me" is at position 2, after the other
        // two.
        messageMenu(chat, 2, "删除");
        waitFor("the row deleted", () -> rows(chat).size() == 2);
        // After the delete, position 1 still holds "recall me".
        messageMenu(chat, 1, "撤回");
        // The recalled message's row turns into a NoticeViewHolder with the sender's name.
        waitFor("the recall", () -> rows(chat).get(1).equals("NoticeViewHolder:[Alice 撤回了一条消息]"));
        assertFalse(rows(chat).toString().contains("delete me"));

        switchTo(this, bob);
        ChatActivity bobsChat = openChat(StandInServer.userId(alice));
        waitFor("the three messages", () -> rows(bobsChat).size() == 3);
        List<String> rows = rows(bobsChat);
        // Bob still has three rows: the delete only removed Alice's local copy, and the recall
        // replaced the middle message.
        assertTrue(rows.toString(), rows.get(0).contains("[copy me]") && rows.get(1).equals("NoticeViewHolder:[Alice 撤回了一条消息]")
                && rows.get(2).contains("[delete me]"));
    }

    /**
     * Bob blocks Alice, so her text fails and shows the resend icon without reaching the server.
     * Once Bob unblocks her, tapping the icon and confirming the "消息重发?" dialog delivers it. The
     * same row loses its mark, and no second row is added.
     */
    @Test
    public void aRefusedMessageIsMarkedAndResentOnceAllowed() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        long aliceId = StandInServer.userId(alice);
        login(alice, PASSWORD);
        Peer peer = new Peer(bob);
        // Bob blocks Alice through his own token, before her chat opens.
        peer.request("relation/block", "uid", aliceId);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        // The text is entered without send, because the server refuses it and the message count
        // would not grow.
        enter(chat, "are you there");
        waitFor("the failure mark", () -> holder(chat, 0).resendIcon.getVisibility() == View.VISIBLE);
        assertTrue(messagesTo(StandInServer.userId(bob)).isEmpty());
        peer.request("relation/unblock", "uid", aliceId);
        holder(chat, 0).resendIcon.performClick();
        idle();
        // The resend icon opens a MessageDialog, and ShadowDialog hands back the latest one.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("消息重发?", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        waitFor("the message delivered", () -> messagesTo(StandInServer.userId(bob)).size() == 1);
        waitFor("the mark gone", () -> holder(chat, 0).resendIcon.getVisibility() != View.VISIBLE);
        // The resent message keeps its row instead of adding one.
        assertEquals(1, rows(chat).size());
    }

    /**
     * The chat's right bar text opens UserInfoActivity for Bob. A message from Bob, sent over the
     * UDP relay, gives the chat a row whose avatar opens the same screen, with
     * UserInfoActivity.targetUserId set to Bob's id.
     */
    @Test
    public void chatOpensThePeersProfileFromTheBarAndFromTheirAvatar() throws Exception {
        String bob = phoneOf("Bob");
        long bobId = StandInServer.userId(bob);
        String alice = phoneOf("Alice");
        login(alice, PASSWORD);
        ChatActivity chat = openChat(bobId);
        chat.navigationBar.rightText.performClick();
        Activity profile = next(chat);
        assertEquals(UserInfoActivity.class, profile.getClass());
        waitFor("Bob's profile", () -> screen(profile).contains("Bob"));
        // Bob's Peer sends straight over the UDP relay, not through the app.
        new Peer(bob).say(StandInServer.userId(alice), "look at me");
        waitFor("Bob's message", () -> rows(chat).size() == 1 && rows(chat).get(0).contains("[look at me]"));
        holder(chat, 0).avatarCard.performClick();
        assertEquals(UserInfoActivity.class, next(chat).getClass());
        // The profile screen takes its user from the static targetUserId, which tapping the avatar
        // sets to Bob's id.
        assertEquals(bobId, UserInfoActivity.targetUserId);
    }

    /**
     * Alice's app is restarted after it is online. Bob sends a message while she is away, and her
     * chat is opened before the pull. The offline messages are pulled, the connection is renewed,
     * and a new message from Bob must still show in the chat that is already open.
     */
    @Test
    public void anOpenChatStillShowsNewMessagesAfterWhatCameOfflineIsPulled() throws Exception {
        String alice = phoneOf("Alice");
        long aliceId = StandInServer.userId(alice);
        login(alice, PASSWORD);
        // The test waits until Alice is online with no reconnect under way, so the restart does
        // not cut off a connection that is still forming.
        waitFor("the chat connection", () -> StandInServer.isOnline(aliceId) && !UserManager.getInstance().reconnecting);
        restartApp();
        Peer bob = new Peer(phoneOf("Bob"));
        bob.say(aliceId, "while you were away");
        ChatActivity chat = openChat(bob.uid);
        MessageManager.getInstance().connect(); // as on a login: what came while away is pulled
        // The server's offline store no longer holds the text once the app has pulled it.
        waitFor("the pull", () -> !StandInServer.dump("offline").contains("while you were away"));
        // settle lets the pulled message finish being handled before the reconnect.
        settle();
        UserManager.getInstance().reconnect(); // as the heartbeat does: the relay learns where the app is now
        waitFor("the reconnect", () -> !UserManager.getInstance().reconnecting);
        bob.say(aliceId, "and now");
        // The chat opened before the pull must still show what arrives after the reconnect.
        waitFor("the new message", () -> rows(chat).toString().contains("[and now]"));
    }

    /**
     * Bob publishes two posts. Alice befriends him, buys coins, sends him a gift and comments on
     * his second post. Bob first opens his other post from the feed. He then opens the system
     * conversation, where three cards must each open their own screen, and the comment card must
     * show the commented post, not the one seen earlier.
     */
    @Test
    public void systemCardsOpenTheScreenOfWhatHappened() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        long bobId = StandInServer.userId(bob);
        keyed();
        Peer bobsPhone = new Peer(bob);
        bobsPhone.request("subject/send/v2", "content", "seen post");
        // The second post's idx is kept so that Alice's comment can name it.
        long commented = bobsPhone.request("subject/send/v2", "content", "commented post").getJSONData().getLongValue("idx");
        Peer peer = new Peer(alice);
        // Each tick moves the server a second on, so the friend request, the gift and the comment
        // get distinct times and the cards come back in that order.
        tick();
        peer.befriend(bobId);
        peer.buyCoins();
        tick();
        // The gift goes to Bob with the first gift id, one of it, paid for by the coins bought
        // just above.
        peer.request("gift/send", "tid", bobId, "gid", peer.firstGift(), "number", 1);
        tick();
        peer.request("subject/comment", "pid", commented, "content", "nice", "rid", 0, "assigner", "");

        MainActivity main = login(bob, PASSWORD);
        click(main, R.id.tab_third);
        // The feed is the fragment at index 2, shown by the third tab.
        SubjectFragment feed = (SubjectFragment) main.fragments.get(2);
        // Opening the other post first means the comment card must replace what the detail screen
        // showed before.
        row(feed.recyclerView, "seen post").performClick();
        SubjectDetailActivity earlier = (SubjectDetailActivity) next(main);
        waitFor("the post seen earlier", () -> screen(earlier).contains("seen post"));
        click(main, R.id.tab_home);
        row(MainActivity.conversationListFragment.conversationList, "系统消息").performClick();
        ChatActivity cards = (ChatActivity) next(main);
        waitFor("three cards", () -> rows(cards).size() == 3);
        List<String> rows = rows(cards);
        assertTrue(rows.toString(), rows.get(0).contains("[好友申请]") && rows.get(0).contains("[Alice 添加你为好友]"));
        assertTrue(rows.toString(), rows.get(1).contains("[收到礼物]") && rows.get(2).contains("[新的评论]"));
        // row(cards, i) here is the ChatActivity overload: it scrolls to the position and returns
        // the holder there.
        row(cards, 0).itemView.performClick();
        assertEquals(ContactApplyActivity.class, next(cards).getClass());
        row(cards, 1).itemView.performClick();
        assertEquals(GiftLogActivity.class, next(cards).getClass());
        row(cards, 2).itemView.performClick();
        SubjectDetailActivity post = (SubjectDetailActivity) next(cards);
        waitFor("the commented post", () -> screen(post).contains("commented post") && screen(post).contains("nice"));
        // Nothing of the post seen earlier may remain on the detail screen.
        assertFalse(screen(post).contains("seen post"));
    }

    // ---- steps ----

    /** A new user on the server with this nickname; returns the phone. */
    static String phoneOf(String nickName) {
        String phone = newPhone();
        createUser(phone, PASSWORD, nickName);
        return phone;
    }

    /** The phone passes to another user: the first logs out, the app starts afresh, the other logs in. */
    static MainActivity switchTo(AppTestCase test, String phone) throws Exception {
        switchUser();
        return login(phone, PASSWORD);
    }

    /** Opens the app up to the login screen once the request key is there (so that a Peer can talk to the server). */
    static void keyed() {
        LoginActivity login = openLogin();
        waitFor("the request key", () -> login.loginButton.isEnabled());
    }

    /**
     * Picks an item of the latest popup menu by its id, calling the shadow's listener directly.
     * The idle before lets the menu be created, and the idle after lets the item's action run.
     */
    static void menuItem(int id) {
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    /** Opens a user's profile and taps its chat button. */
    static ChatActivity openChat(long uid) {
        // The storage, camera and microphone permissions are granted before the chat opens, so the
        // pickers and the recorder run without a permission prompt.
        shadowOf(DKApplication.getInstance()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // The user is handed to the profile screen through the static field, set before the screen
        // starts.
        UserInfoActivity.targetUserId = uid;
        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile, R.id.chat_button);
        return (ChatActivity) next(profile);
    }

    /**
     * The last second handed to the server by tick, in epoch seconds. It persists across calls, so
     * two ticks within one real second still move forward.
     */
    private static long clock;

    /**
     * Moves the server's clock to the next second: the app orders a chat's history by each message's time in whole
     * seconds, so messages sent within one second may show in any order when the chat is opened again.
     */
    static void tick() {
        // For example, if now is 1000 s and clock is 0, the first tick gives 1001. A second tick
        // in the same second gives max(1001, 1000) + 1 = 1002.
        clock = Math.max(clock, System.currentTimeMillis() / 1000) + 1;
        StandInServer.setTime(clock);
    }

    @After
    public void serverOnRealTime() {
        // Only the server's time is reset here. clock keeps its value, so the next tick continues
        // from it or from real time, whichever is later.
        StandInServer.setTime(0);
    }

    /** Does what sends one message, a second after the one before, and waits until the server has it. */
    static void send(Runnable action) {
        // The message count is read before the tick and the action, so the action must add at
        // least one message to the server or the wait is never met.
        int before = JSON.parseArray(StandInServer.dump("messages")).size();
        tick();
        action.run();
        waitFor("the message on the server", () -> JSON.parseArray(StandInServer.dump("messages")).size() > before);
    }

    /** Types a text into the input box and presses Enter. */
    static void enter(ChatActivity chat, String text) {
        chat.inputBar.inputEditText.setText(text);
        // Only the up event of Enter is dispatched, with no down event before it.
        chat.inputBar.inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static RecyclerView emojiGrid(ChatActivity chat) {
        // The one-element array lets the waiting lambda hand out the grid. More than three
        // children are required, so that adapter position 3 is laid out before a test taps it.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor("the emoji grid", () -> (grid[0] = find(chat.inputBar.facePanel, RecyclerView.class)) != null && grid[0].getChildCount() > 3);
        return grid[0];
    }

    /** Opens the more panel, taps a picker button and answers the picker with these files. */
    static void pick(ChatActivity chat, int button, LocalMedia... picked) {
        // The more panel's button is pressed only while the panel is hidden, so a second pick in
        // the same chat does not press it again.
        if (chat.inputBar.morePanel.getVisibility() != View.VISIBLE) {
            click(chat, R.id.btnShowMore);
        }
        libraryTap(chat.findViewById(button));
        // This takes the picker's start off the started-activities queue, so a later next() does
        // not return it.
        shadowOf(chat).getNextStartedActivity();
        // The same start is then taken from the for-result queue and answered with RESULT_OK and
        // the picked media, packed by PictureSelector.putIntentResult.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(List.of(picked))));
        idle();
    }

    /** Taps a view that opens a screen of the picture library, which takes no tap within 800 ms of the one it took last. */
    static void libraryTap(View view) {
        // The wait is on the wall clock, not the looper, and lasts just over 800 ms.
        long ready = System.currentTimeMillis() + 800;
        waitFor("the picture library to take a tap", () -> System.currentTimeMillis() > ready);
        view.performClick();
        idle();
    }

    static LocalMedia media(File file, String mime) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType(mime);
        // Every media item claims 40 by 30 px, whatever the file holds. The size, by contrast, is
        // the file's real length.
        media.setWidth(40);
        media.setHeight(30);
        media.setSize(file.length());
        return media;
    }

    static File jpeg() {
        try {
            File file = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A blank 40 by 30 bitmap is written as a JPEG at quality 90. Any I/O error fails
                // the test as an AssertionError.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Switches to the hold-to-talk button and holds it two seconds while the microphone hears something. */
    static void holdToTalk(ChatActivity chat) {
        // btnEmoji switches the input bar to the hold-to-talk button, and the more panel must be
        // hidden afterwards.
        click(chat, R.id.btnEmoji);
        assertEquals(View.GONE, chat.inputBar.morePanel.getVisibility());
        long t = SystemClock.uptimeMillis();
        chat.inputBar.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A press on the voice button shows the record view.
        assertEquals(View.VISIBLE, chat.recordView.getVisibility());
        // 2048 zero bytes are written into the recorder's file while the button is held, so the
        // recording is not empty.
        try (FileOutputStream out = new FileOutputStream(AudioRecorder.instance.file.getRealPath())) {
            out.write(new byte[2048]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Idling the main looper for 2 s moves the clock on, which gives the note a length of two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        t = SystemClock.uptimeMillis();
        chat.inputBar.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** The chat's rows in order: each its holder's kind and the texts it shows. */
    static List<String> rows(ChatActivity chat) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.messageAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = row(chat, i);
            // A position that is not laid out after the scroll shows as "?".
            rows.add(holder == null ? "?" : holder.getClass().getSimpleName() + ":" + texts(holder.itemView));
        }
        return rows;
    }

    /**
     * Builds the text of a view tree depth first. Each visible TextView's text is wrapped in
     * brackets, and a view that is not visible is skipped together with everything under it. A row
     * showing a name and a message reads, for example, "[Alice][hi]".
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Lets a frame pass, so that the lists lay out what changed. */
    static void frame() {
        // 17 ms is about one frame at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /**
     * Returns "" when the TextView is hidden, so a hidden badge and an empty one read the same.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Waits for the row of the list that shows this text. */
    static View row(RecyclerView list, String text) {
        // Each poll lets a frame pass first, so rows bound since the last poll are seen. The match
        // is on the whole bracketed text: "Bob" finds a row showing "[Bob]" but not one showing
        // "[Alice、Bob、Carol]".
        View[] found = new View[1];
        waitFor("a row showing " + text, () -> {
            frame();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("[" + text + "]")) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Fails the test if no view in the tree shows exactly this text. Otherwise it taps the first
     * match and idles.
     */
    static void clickText(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

    /**
     * Returns the first TextView, depth first, whose text equals the given text exactly. Unlike
     * texts, it also looks inside views that are not visible.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first view of the given class in a depth-first walk, which may be the root
     * itself, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row holder at this position of the chat, laid out. */
    static MessageViewHolder holder(ChatActivity chat, int position) {
        // The cast fails for a row that is not a MessageViewHolder, and the result is null for a
        // position that is not laid out.
        return (MessageViewHolder) row(chat, position);
    }

    static RecyclerView.ViewHolder row(ChatActivity chat, int position) {
        // The chat scrolls to the position and lets a frame pass, so a holder exists there before
        // it is looked up.
        chat.messageList.scrollToPosition(position);
        frame();
        return chat.messageList.findViewHolderForAdapterPosition(position);
    }

    /** Long-presses a message and picks an item of its menu. */
    static void messageMenu(ChatActivity chat, int position, String item) {
        // A long press on the message body opens its popup, and the item is matched by its exact
        // title. The test fails if no item has that title.
        holder(chat, position).bodyLayout.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(item)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static File gif() {
        try {
            File file = File.createTempFile("moving", ".gif");
            // An 8 by 8 RGB image written by ImageIO as a single-frame GIF.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", file);
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A video file whose first frame the media retriever finds. */
    static File video() {
        try {
            File file = File.createTempFile("clip", ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The file holds 4096 zero bytes. Only the frame registered below lets the media
                // retriever give it a first frame.
                out.write(new byte[4096]);
            }
            // A 40 by 30 bitmap is registered as this path's frame at time 1.
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The file a media message carries. */
    static JSONObject file(JSONObject message) {
        // A media message's content is itself a JSON string holding the file's data.
        return JSON.parseObject(message.getString("content"));
    }

    /** The server's private messages to this user, oldest first. */
    static List<JSONObject> messagesTo(long uid) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : JSON.parseArray(StandInServer.dump("messages"))) {
            JSONObject m = (JSONObject) o;
            // Only messages with isGroup 0, type 2 and this user as tid are kept, in the order the
            // server's dump lists them.
            if (m.getIntValue("isGroup") == 0 && m.getLongValue("tid") == uid && m.getIntValue("type") == 2) {
                out.add(m);
            }
        }
        return out;
    }

    /** The server's chat messages between two users, oldest first. */
    static List<JSONObject> messagesBetween(long a, long b) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : JSON.parseArray(StandInServer.dump("messages"))) {
            JSONObject m = (JSONObject) o;
            // Both directions count, and no type filter is applied.
            if (m.getIntValue("isGroup") == 0 && (m.getLongValue("fid") == a && m.getLongValue("tid") == b
                    || m.getLongValue("fid") == b && m.getLongValue("tid") == a)) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * Returns the first record whose fid is the owner and whose tid is the other user, and fails
     * the test if there is none.
     */
    static JSONObject conversation(long owner, long tid) {
        for (Object o : JSON.parseArray(StandInServer.dump("conversations"))) {
            JSONObject c = (JSONObject) o;
            if (c.getLongValue("fid") == owner && c.getLongValue("tid") == tid) {
                return c;
            }
        }
        throw new AssertionError("no conversation of " + owner + " with " + tid);
    }

    /**
     * The other user's own phone: it talks to the stand-in server through the app's own request and message classes,
     * under its own token (the app's current key must be there).
     */
    static final class Peer {
        final long uid;
        final String token;

        Peer(String phone) {
            // The login is sent with a null token and the hashed password. The user's id and
            // accessToken are read from the answer.
            JSONObject me = send(null, "user/login", params("username", phone, "password", ViewUtil.hashPassword(PASSWORD))).getJSONData();
            uid = me.getLongValue("id");
            token = me.getString("accessToken");
        }

        DKResponse request(String url, Object... kv) {
            DKResponse response = send(token, url, params(kv));
            // Every request made through this method must answer code 0, and the server's msg is
            // used as the failure text.
            assertEquals(response.getMsg(), 0, response.getCode());
            return response;
        }

        /** Adds a user who lets anyone add them: friends at once. */
        void befriend(long other) {
            // Adding a friend must answer code 2, not 0, so it goes through send directly instead
            // of request.
            assertEquals(2, send(token, "relation/add", params("uid", other)).getCode());
        }

        /** Buys the first coin product; the payment platform confirms. */
        void buyCoins() {
            // The first product listed is ordered once, and StandInServer.payOrder must confirm
            // the order.
            long product = request("property/product/gets").getJSONArray().getJSONObject(0).getLongValue("idx");
            assertTrue(StandInServer.payOrder(request("property/order/add", "pid", product, "num", 1).getJSONData().getString("orderId")));
        }

        long firstGift() {
            return request("gift/gets").getJSONArray().getJSONObject(0).getLongValue("idx");
        }

        /** A text chat message over the UDP relay. */
        void say(long to, String text) throws Exception {
            // The message is addressed to the given user, from this peer's uid, and carries the
            // peer's token. It is sent as one UDP datagram to port 9999 of the app's server host,
            // with no reply awaited.
            DKMessage message = new DKMessage(to, uid, DKMessage.Type.MessageReceived, DKMessage.CType.Text);
            message.setAccess_token(token);
            message.setContent(text);
            byte[] data = message.toBytes();
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ViewUtil.getServerHost(), 9999)));
            }
        }

        static JSONObject params(Object... kv) {
            JSONObject p = new JSONObject();
            // The arguments are read in pairs, each key cast to String. An odd count throws
            // ArrayIndexOutOfBoundsException when the last key has no value.
            for (int i = 0; i < kv.length; i += 2) {
                p.put((String) kv[i], kv[i + 1]);
            }
            return p;
        }

        static DKResponse send(String token, String url, JSONObject params) {
            // The anonymous subclass makes the request carry this peer's token, or null for the
            // login.
            DKRequest request = new DKRequest() {
                @Override
                public String getAccess_token() {
                    return token;
                }
            };
            request.setUrl(url);
            request.setData(params);
            // The one-element array lets the callback hand its response out of the anonymous
            // class. It is read as soon as HttpClient.send returns.
            DKResponse[] response = new DKResponse[1];
            HttpClient.getInstance().send(request, AesUtil.loadKey(), new RequestCallback() {
                @Override
                public void requestCompleted(DKResponse r, DKRequest req, int code, String msg) {
                    response[0] = r;
                }
            });
            return response[0];
        }
    }
}
