/*
 * Exercises the main screen with a second, simulated user on the other side. Peer logs in through
 * the app's own HttpClient and request classes under its own token and sends chat messages as UDP
 * datagrams to the relay, while the app under test is logged in through loginOnline. Tests then
 * wait for the effect on the app's tabs, badges, banner window, vibrator, media player or login
 * state. loginOnline has to finish before a Peer sends anything: it waits until the server sees
 * the user online, the reconnect is over and the conversation list has loaded. After recreate, the
 * tests reach the new tabs through MainActivity's static fragment fields.
 */
package com.valbenix.norbezo.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.DKFloatPopView;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.setting.SettingActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;

import app.chat.ui.AesUtil;
import base.util.ViewUtil;
import chat.service.ConversationManager;
import chat.service.HttpClient;
import chat.service.UserManager;
import d.i.a.callback.RequestCallback;
import stub.server.StandInServer;

public class MainJobsTest extends AppTestCase {
    @Test
    public void tabsSwitchAndTheMessagesTabCountsUnread() throws IOException {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Ivy");
        MainActivity main = loginOnline(phone, uid);
        click(main, R.id.tab_mine);
        // Index 3 of fragments is the tab shown by tab_mine and index 0 the one shown by tab_home,
        // and only the selected tab is visible.
        assertFalse(main.fragments.get(3).isHidden());
        assertTrue(main.fragments.get(0).isHidden());
        click(main, R.id.tab_home);
        assertFalse(main.fragments.get(0).isHidden());
        Peer.newUser("Jack").say(uid, "在吗");
        TextView badge = main.findViewById(R.id.tabbar_item_icon_01);
        // A single message from a new peer must raise the messages tab's badge to 1.
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // A friend request that comes while the app is closed raises the contacts tab's badge once the app, started
        // again, reconnects (as its launch screen and heartbeat do) and pulls what came while it was away.
        restartApp();
        JSONObject add = new JSONObject();
        add.put("uid", uid);
        // The friend request is sent while no MainActivity exists, so the app can only learn of it
        // after starting and reconnecting.
        Peer.send(Peer.newUser("Kate").token, "relation/add", add);
        MainActivity again = start(MainActivity.class);
        // The reconnect is called directly because this test starts MainActivity without the
        // launch screen.
        UserManager.getInstance().reconnect();
        TextView contacts = again.findViewById(R.id.tabbar_item_icon_02);
        waitFor("the new friends badge", () -> contacts.getVisibility() == View.VISIBLE && "1".equals(contacts.getText().toString()));
    }

    @Test
    public void aFriendRequestAfterTheMainScreenIsMadeAnewRaisesTheContactsBadge() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Pia");
        MainActivity main = loginOnline(phone, uid);
        // the phone turns: the main screen and its tabs are made anew, the old ones are let go
        main.recreate();
        idle();
        // The badge is looked up through the static contactListFragment, so it belongs to the
        // screen that recreate made.
        TextView contacts = MainActivity.contactListFragment.getActivity().findViewById(R.id.tabbar_item_icon_02);
        JSONObject add = new JSONObject();
        add.put("uid", uid);
        Peer.send(Peer.newUser("Quin").token, "relation/add", add);
        waitFor("the new friends badge", () -> contacts.getVisibility() == View.VISIBLE);
        // Idling again lets any second delivery of the same request run before the count is
        // checked.
        idle();
        assertEquals("one request counts once", "1", contacts.getText().toString());
    }

    @Test
    public void aGiftBroadcastScrollsAcrossTheTop() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Kim");
        loginOnline(phone, uid);
        // Frames run only as the test moves the clock, a frame at a time, so the banner is seen while it scrolls.
        ShadowChoreographer.setPaused(true);
        Peer.newUser("Leo").sendGift(uid);
        DKFloatPopView[] banner = new DKFloatPopView[1];
        // Each poll advances the clock by one 16 ms frame and looks for the banner window. The
        // array carries the found view out of the lambda.
        waitFor("the banner", () -> (banner[0] = banner(Duration.ofMillis(16))) != null);
        assertTrue(banner[0].getText().toString(), banner[0].getText().toString().startsWith("Leo 送给 Kim"));
        // Polls then jump a second at a time until no banner window is left.
        waitFor("the banner to scroll away", () -> banner(Duration.ofSeconds(1)) == null);
    }

    @Test
    public void aNewMessageVibratesAndRings() throws IOException {
        // Both preferences switch on vibration and sound for new messages, and they are set before
        // login.
        ViewUtil.getEditor().putBoolean("DKSettingShakeEnableKey", true).putBoolean("DKSettingSoundEnableKey", true).commit();
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Mia");
        loginOnline(phone, uid);
        Context context = RuntimeEnvironment.getApplication();
        // The phone has a notification sound and its ringer is not muted.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Robolectric's media player can play the sound only if media info is registered for its
        // data source, here with a 500 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Each created player's shadow is captured, so the test can check that the notification
        // sound started.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        Peer.newUser("Ned").say(uid, "你好");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        waitFor("the vibration", () -> shadowOf(vibrator).isVibrating());
        // A new message vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        waitFor("the sound", () -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void anAccountCancelledElsewhereIsSentBackToLogin() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Olga");
        loginOnline(phone, uid);
        // The account is cancelled through a separate session of the same user, so the app learns
        // of it only from the server.
        new Peer(phone, "secret1").request("user/cancel", new JSONObject());
        LaunchActivity launch = start(LaunchActivity.class);
        // peek leaves the intent in place while the check waits until the next started activity is
        // LoginActivity.
        waitFor("the login screen", () -> shadowOf(launch).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(launch).peekNextStartedActivity().getComponent().getClassName()));
        assertFalse(ViewUtil.isLoggedIn());
    }

    @Test
    public void theMessagesTabShowsAReconnectAfterTheMainScreenIsCreatedAgain() {
        String phone = newPhone();
        long uid = createUser(phone, "secret1", "Pia");
        MainActivity main = loginOnline(phone, uid);
        main.recreate(); // as on a rotation: the tabs are created again, the old ones destroyed
        idle();
        UserManager.getInstance().reconnect();
        // The new conversation tab's progress bar is visible right after the reconnect starts and
        // is gone once it ends.
        assertEquals(View.VISIBLE, MainActivity.conversationListFragment.progressBar.getVisibility());
        waitFor("the reconnect shown", () -> MainActivity.conversationListFragment.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void logoutAfterTheScreenTurnedOpensOneLoginScreen() {
        String phone = newPhone();
        createUser(phone, "secret1", "Pia");
        turn(login(phone, "secret1"));
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.logout_button);
        // Logout after the screen turned starts a LoginActivity, and the null check after it shows
        // that it starts only one.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(ViewUtil.isLoggedIn());
    }

    /** Logs in and waits until the chat relay knows where to reach this user and the app has settled. */
    private static MainActivity loginOnline(String phone, long uid) {
        MainActivity main = login(phone, "secret1");
        // reconnecting being false means the connection attempt is over, not merely that the
        // server has the address.
        waitFor("the chat connection", () -> StandInServer.isOnline(uid) && !UserManager.getInstance().reconnecting);
        // The conversation list reloads once connected: a message arriving during that reload may be counted twice.
        waitFor("the conversation list", () -> !ConversationManager.getInstance().loading);
        return main;
    }

    /** The banner on screen after the clock has moved on by step. */
    private static DKFloatPopView banner(Duration step) {
        shadowOf(Looper.getMainLooper()).idleFor(step);
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof DKFloatPopView) {
                return (DKFloatPopView) v;
            }
        }
        return null;
    }

    /**
     * Another user on another phone: it talks to the stand-in server through the app's own request and message
     * classes, under its own token.
     */
    static final class Peer {
        /**
         * The id and access token come from this peer's own login answer.
         */
        final long uid;
        final String token;

        Peer(String phone, String password) {
            JSONObject p = new JSONObject();
            p.put("username", phone);
            // The password is hashed the same way the app hashes it for its own login.
            p.put("password", ViewUtil.hashPassword(password));
            // Login carries no token, which is why send accepts null.
            JSONObject me = send(null, "user/login", p).getJSONData();
            uid = me.getLongValue("id");
            token = me.getString("accessToken");
        }

        static Peer newUser(String nick) {
            String phone = newPhone();
            // Each peer gets a new phone and a fixed password, so it can log in right after being
            // created.
            createUser(phone, "peer-secret", nick);
            return new Peer(phone, "peer-secret");
        }

        DKResponse request(String url, JSONObject params) {
            DKResponse response = send(token, url, params);
            // Any non-zero code fails the test with the server's message as the reason.
            assertEquals(response.getMsg(), 0, response.getCode());
            return response;
        }

        /** Buys coins (the payment platform confirms) and sends the first gift to uid. */
        void sendGift(long uid) {
            JSONObject order = new JSONObject();
            // The peer orders one unit of the first product and has the order paid on the server,
            // so it has coins to spend on the gift.
            order.put("pid", request("property/product/gets", null).getJSONArray().getJSONObject(0).getLongValue("idx"));
            order.put("num", 1);
            assertTrue(StandInServer.payOrder(request("property/order/add", order).getJSONData().getString("orderId")));
            JSONObject gift = new JSONObject();
            gift.put("tid", uid);
            // The gift is the first one the server lists, sent once to uid.
            gift.put("gid", request("gift/gets", null).getJSONArray().getJSONObject(0).getLongValue("idx"));
            gift.put("number", 1);
            request("gift/send", gift);
        }

        /** A text chat message to uid over the UDP relay. */
        void say(long to, String text) throws IOException {
            // to is the receiver and uid this peer as the sender, and the token inside the message
            // tells the relay who is sending.
            DKMessage message = new DKMessage(to, uid, DKMessage.Type.MessageReceived, DKMessage.CType.Text);
            message.setAccess_token(token);
            message.setContent(text);
            byte[] data = message.toBytes();
            try (DatagramSocket socket = new DatagramSocket()) {
                // The datagram goes to port 9999 on the app's own server host, and the socket is
                // closed once it is sent.
                socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ViewUtil.getServerHost(), 9999)));
            }
        }

        /**
         * Returns whatever the callback stored by the time HttpClient's send returns, or null if
         * the callback has not run.
         */
        private static DKResponse send(String token, String url, JSONObject params) {
            PeerRequest request = new PeerRequest(token);
            request.setUrl(url);
            request.setData(params);
            DKResponse[] response = new DKResponse[1];
            // The request is encrypted with the same key the app loads, so the server reads it
            // like any app request.
            HttpClient.getInstance().send(request, AesUtil.loadKey(), new RequestCallback() {
                @Override
                public void requestCompleted(DKResponse r, DKRequest req, int code, String msg) {
                    response[0] = r;
                }
            });
            return response[0];
        }
    }

    /** A request carrying the peer's token instead of the app's. */
    public static final class PeerRequest extends DKRequest {
        /**
         * This token replaces the app's own in getAccess_token, which lets one test process act as
         * two users at once.
         */
        private final String token;

        PeerRequest(String token) {
            this.token = token;
        }

        @Override
        public String getAccess_token() {
            return token;
        }
    }
}
