package com.valbenix.norbezo.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.chat.list.ConversationListFragment;
import app.chat.ui.AesUtil;
import app.chat.ui.AudioRecorder;
import base.util.ViewUtil;
import chat.service.HttpClient;
import chat.service.UserManager;
import d.i.a.callback.RequestCallback;
import stub.server.StandInServer;

/** Jobs of the messages tab and the chat screen, each with two users on the stand-in server. */
@Config(qualifiers = "h1200dp") // a tall screen: every row of a chat is laid out
public class ChatJobsTest extends AppTestCase {
    private static final String PASSWORD = "secret1";

    @Test
    public void textEmojiPictureAndVoiceArriveInOrderAndAreMarkedRead() throws Exception {
        String alice = phoneOf("Alice");
        String bob = phoneOf("Bob");
        login(alice, PASSWORD);
        ChatActivity chat = openChat(StandInServer.userId(bob));
        enter(chat, "");
        send(() -> enter(chat, "hello bob"));
        send(() -> {
            click(chat, R.id.btnVoiceList);
            emojiGrid(chat).findViewHolderForAdapterPosition(3).itemView.performClick();
            assertEquals("[emoji3]", chat.inputBar.inputEditText.getText().toString());
            clickText(chat.inputBar.facePanel, "发送");
        });
        send(() -> pick(chat, R.id.emojiButton, media(jpeg(), "image/jpeg")));
        send(() -> holdToTalk(chat));
        assertEquals(4, messagesBetween(StandInServer.userId(alice), StandInServer.userId(bob)).size());

        System.out.println("DEBUG switch");
        MainActivity main = switchTo(bob);
        System.out.println("DEBUG switched");
        View row = row(MainActivity.chatService.conversationList, "Alice");
        try { waitFor("the unread count", () -> "4".equals(text(row, R.id.unread_text))); } catch (AssertionError e) { System.out.println("DEBUG row " + texts(row) + " conv " + StandInServer.dump("conversations")); throw e; }
        row.performClick();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity bobsChat = controller.get();
        waitFor("the four messages", () -> rows(bobsChat).size() == 4);
        List<String> rows = rows(bobsChat);
        assertTrue(rows.toString(), rows.get(0).startsWith("TextMessageHolder") && rows.get(0).contains("hello bob"));
        assertTrue(rows.toString(), rows.get(1).startsWith("TextMessageHolder") && rows.get(1).contains("[emoji3]"));
        assertTrue(rows.toString(), rows.get(2).startsWith("MediaImageHolder"));
        assertTrue(rows.toString(), rows.get(3).startsWith("VoiceMessageHolder") && rows.get(3).contains("2''"));
        bobsChat.navigationBar2.backClickListener.onClick(null);
        controller.pause().stop().destroy();
        waitFor("the conversation read", () -> row(MainActivity.chatService.conversationList, "Alice").findViewById(R.id.unread_text).getVisibility() != View.VISIBLE);
        assertTrue(StandInServer.dump("conversations"), conversation(StandInServer.userId(bob), StandInServer.userId(alice)).getIntValue("unread") == 0);
    }

    // ---- steps ----

    /** A new user on the server with this nickname; returns the phone. */
    static String phoneOf(String nickName) {
        String phone = newPhone();
        createUser(phone, PASSWORD, nickName);
        return phone;
    }

    /** The phone passes to another user: the first logs out, the app starts afresh, the other logs in. */
    MainActivity switchTo(String phone) throws Exception {
        UserManager.getInstance().logout();
        resetApp();
        DKApplication.getInstance().onCreate();
        return login(phone, PASSWORD);
    }

    /** Opens a user's profile and taps its chat button. */
    static ChatActivity openChat(long uid) {
        shadowOf(DKApplication.getInstance()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        UserInfoActivity.targetUserId = uid;
        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile, R.id.chat_button);
        return (ChatActivity) next(profile);
    }

    private static long clock;

    /** Does what sends one message, on the server's clock one second after the one before, and waits until the server has it. */
    static void send(Runnable action) {
        int before = JSON.parseArray(StandInServer.dump("messages")).size();
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        StandInServer.setTime(clock);
        try {
            long t0 = System.currentTimeMillis();
            action.run();
            System.out.println("DEBUG action " + (System.currentTimeMillis() - t0));
            waitFor("the message on the server", () -> JSON.parseArray(StandInServer.dump("messages")).size() > before);
            System.out.println("DEBUG sent " + (System.currentTimeMillis() - t0));
        } finally {
            StandInServer.setTime(0);
        }
    }

    /** Types a text into the input box and presses Enter. */
    static void enter(ChatActivity chat, String text) {
        chat.inputBar.inputEditText.setText(text);
        chat.inputBar.inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static RecyclerView emojiGrid(ChatActivity chat) {
        RecyclerView[] grid = new RecyclerView[1];
        waitFor("the emoji grid", () -> (grid[0] = find(chat.inputBar.facePanel, RecyclerView.class)) != null && grid[0].getChildCount() > 3);
        return grid[0];
    }

    /** Opens the more panel, taps a picker button and answers the picker with these files. */
    static void pick(ChatActivity chat, int button, LocalMedia... picked) {
        if (chat.inputBar.morePanel.getVisibility() != View.VISIBLE) {
            click(chat, R.id.btnShowMore);
        }
        // the picker ignores a tap within 800 ms of the one before
        waitFor("the picker", () -> {
            click(chat, button);
            return shadowOf(chat).peekNextStartedActivityForResult() != null;
        });
        ArrayList<LocalMedia> list = new ArrayList<>(List.of(picked));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(list));
        idle();
    }

    static LocalMedia media(File file, String mime) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType(mime);
        media.setWidth(40);
        media.setHeight(30);
        media.setSize(file.length());
        return media;
    }

    static File jpeg() {
        try {
            File file = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Switches to the hold-to-talk button and holds it two seconds while the microphone hears something. */
    static void holdToTalk(ChatActivity chat) {
        click(chat, R.id.btnEmoji);
        long t = SystemClock.uptimeMillis();
        chat.inputBar.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, chat.recordView.getVisibility());
        try (FileOutputStream out = new FileOutputStream(AudioRecorder.instance.file.getRealPath())) {
            out.write(new byte[2048]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        t = SystemClock.uptimeMillis();
        chat.inputBar.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** The chat's rows in order: each its holder's kind and the texts it shows. */
    static List<String> rows(ChatActivity chat) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.messageAdapter.getItemCount(); i++) {
            chat.messageList.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = chat.messageList.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? "?" : holder.getClass().getSimpleName() + ":" + texts(holder.itemView));
        }
        return rows;
    }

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

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Waits for the row of the list that shows this text. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor("a row showing " + text, () -> {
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

    static void clickText(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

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

    /** The server's chat messages between two users, oldest first. */
    static List<JSONObject> messagesBetween(long a, long b) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : JSON.parseArray(StandInServer.dump("messages"))) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("isGroup") == 0 && (m.getLongValue("fid") == a && m.getLongValue("tid") == b
                    || m.getLongValue("fid") == b && m.getLongValue("tid") == a)) {
                out.add(m);
            }
        }
        return out;
    }

    static JSONObject conversation(long owner, long tid) {
        for (Object o : JSON.parseArray(StandInServer.dump("conversations"))) {
            JSONObject c = (JSONObject) o;
            if (c.getLongValue("fid") == owner && c.getLongValue("tid") == tid) {
                return c;
            }
        }
        throw new AssertionError("no conversation of " + owner + " with " + tid);
    }
}
