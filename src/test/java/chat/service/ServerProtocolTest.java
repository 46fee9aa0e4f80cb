/*
 * Runs the app through AppTestCase against StandInServer, with fresh users from newPhone in every
 * test. waitFor turns the main looper while HTTP and UDP work runs on other threads. Peer plays a
 * second user over UDP port 9999, sending and reading the same encrypted DKMessage JSON the app
 * uses. Network replaces the app's socket to fail chosen sends, and AckListener records the
 * server's acks by uuid. call, params and exchangeKey drive the app's HttpClient and
 * VersionManager directly, outside any screen.
 */
package chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import app.chat.ui.AesUtil;
import base.util.ViewUtil;
import d.i.a.callback.MessageListener;
import d.i.a.callback.RequestCallback;
import stub.server.StandInServer;

/**
 * The server's rules the jobs rest on, through the app's HttpClient, VersionManager and ChatSocketManager. The second
 * user is a raw client made of the app's own classes (DKMessage.toBytes, AesUtil with the key the app got).
 */
public class ServerProtocolTest extends AppTestCase {
    // ---- key exchange ----

    @Test
    public void keyExchangeGivesEachClientASessionKeyTheServerAnswersWith() {
        // The request made before this test exchanges a key expects 100099.
        assertEquals(100099, call("user/gets", null).getCode());
        String first = exchangeKey();
        String second = exchangeKey();
        // Each key has the same 16-character length as the fixed key used further down, and two
        // exchanges give different keys.
        assertEquals(16, first.length());
        assertNotEquals(first, second);
        // Each key in turn is made the app's cached key, and the first still works after the
        // second is issued. So the server keeps both sessions rather than replacing the earlier
        // one.
        for (String key : new String[]{first, second}) {
            AesUtil.cachedKey = key;
            DKResponse users = call("user/gets", params("ids", "1"));
            assertEquals(0, users.getCode());
            assertEquals("10000000001", users.getJSONArray().getJSONObject(0).getString("username"));
        }
        // A well-formed key is refused with code 1 when it did not come from an exchange.
        AesUtil.cachedKey = "0123456789abcdef";
        assertEquals("a key the server never issued", 1, call("user/gets", params("ids", "1")).getCode());
    }

    // ---- login ----

    @Test
    public void wrongPasswordIsRefused() {
        String phone = newPhone();
        createUser(phone, "right1", "Rita");
        LoginActivity login = loginScreen();
        logIn(login, phone, "wrong1");
        // The refusal text must appear on the screen, and the app must stay logged out.
        waitFor("the refusal", () -> screen(login).contains("账号或密码错误"));
        assertFalse(ViewUtil.isLoggedIn());
    }

    @Test
    public void unknownTokenGets1001AndTheAppLogsOut() {
        String phone = newPhone();
        createUser(phone, "secret1", "Uma");
        MainActivity main = login(phone, "secret1");
        // The stored token is replaced with one the server does not know, so the next request
        // carries it.
        ViewUtil.getEditor().putString("dk_chat_acccccccc", "no-such-token").commit();
        // A one-element array lets the lambda write the code; -1 means no reply yet.
        int[] code = {-1};
        UserManager.getInstance().fetchMyInfo((user, c, msg) -> code[0] = c);
        waitFor("the reply", () -> code[0] != -1);
        assertEquals(1001, code[0]);
        waitFor("the logout", () -> !ViewUtil.isLoggedIn());
        // After the 1001 reply the app itself logs out and opens the login screen.
        assertTrue(next(main) instanceof LoginActivity);
    }

    // ---- chat relay ----

    @Test
    public void messageIsRelayedToAnOnlineUserAndAckedBothWays() throws Exception {
        String phone = newPhone();
        long me = createUser(phone, "secret1", "Ann");
        Map<String, Integer> acks = new ConcurrentHashMap<>();
        // Registered before login, so no ack that arrives early is missed.
        ChatSocketManager.getInstance().addListener(new AckListener(acks));
        logIn(loginScreen(), phone, "secret1");
        // The server must see the app online before the message, or it would only be queued.
        waitFor("the app's heartbeat", () -> StandInServer.isOnline(me));
        Peer bob = new Peer("Bob");

        // The recipient comes first and the sender second: got.getFid() below equals me.
        DKMessage hello = new DKMessage(bob.uid, me, DKMessage.Type.MessageReceived, DKMessage.CType.Text);
        hello.setContent("hello Bob");
        ChatSocketManager.getInstance().sendAsync(hello);
        waitFor("the server's 10009", () -> acks.containsKey(hello.getUuid()));
        assertEquals(0, (int) acks.get(hello.getUuid()));

        DKMessage got = bob.receive(DKMessage.Type.MessageReceived);
        assertEquals("hello Bob", got.getContent());
        assertEquals(me, got.getFid());
        // The message stays in the server's offline queue after delivery until the recipient acks
        // it.
        assertTrue(StandInServer.dump("offline").contains(hello.getUuid()));
        bob.ack(got);
        waitFor("the 10008 to clear the queue", () -> !StandInServer.dump("offline").contains(hello.getUuid()));
        bob.socket.close();
    }

    @Test
    public void messageToAnAwayUserWaitsInTheOfflineQueueUntilTheyLogIn() throws Exception {
        String phone = newPhone();
        long me = createUser(phone, "secret1", "Amy");
        // This screen holds the session key, but the user has not logged in, so the app's user
        // counts as away.
        LoginActivity login = loginScreen();
        Peer bob = new Peer("Ben");
        DKMessage note = new DKMessage(me, bob.uid, DKMessage.Type.MessageReceived, DKMessage.CType.Text);
        note.setContent("while you were away");
        // Bob sends straight to the server, which answers with code 0 in a BackMessageForClient
        // and queues the note.
        bob.send(note);
        assertEquals(0, JSON.parseObject(bob.receive(DKMessage.Type.BackMessageForClient).getContent()).getIntValue("code"));
        assertTrue(StandInServer.dump("offline").contains(note.getUuid()));

        logIn(login, phone, "secret1");
        waitFor("the app online", () -> StandInServer.isOnline(me));
        // After login the queued note must arrive and be stored in the app's database under its
        // uuid.
        waitFor("the queued message", () -> DatabaseHelper.getInstance().findMessageByUuid(note.getUuid()) != null);
        DKMessage stored = DatabaseHelper.getInstance().findMessageByUuid(note.getUuid());
        assertEquals("while you were away", stored.getContent());
        assertEquals(bob.uid, stored.getFid());
        waitFor("the app's ack to clear the queue", () -> !StandInServer.dump("offline").contains(note.getUuid()));
        bob.socket.close();
    }

    @Test
    public void aMessageTheNetworkRefusesAndThenLosesIsSentAgainUntilAcked() throws Exception {
        String phone = newPhone();
        long me = createUser(phone, "secret1", "Ada");
        Map<String, Integer> acks = new ConcurrentHashMap<>();
        ChatSocketManager chat = ChatSocketManager.getInstance();
        chat.addListener(new AckListener(acks));
        logIn(loginScreen(), phone, "secret1");
        waitFor("the app's heartbeat", () -> StandInServer.isOnline(me));
        Peer bob = new Peer("Bea");
        DKMessage hello = new DKMessage(bob.uid, me, DKMessage.Type.MessageReceived, DKMessage.CType.Text);
        hello.setContent("are you there");
        // Swapped in before sending, so only datagrams carrying this message's uuid are failed.
        Network network = new Network(chat.socket, hello.getUuid());
        chat.socket = network;

        chat.sendAsync(hello);
        // the retries wait 2^n s of the app's clock: 1 s after the IO error, 2 s after the loss
        waitFor("the third send", () -> later(1) && network.senders.size() == 3);
        waitFor("the server's 10009", () -> acks.containsKey(hello.getUuid()));
        assertEquals(0, (int) acks.get(hello.getUuid()));
        assertEquals("are you there", bob.receive(DKMessage.Type.MessageReceived).getContent());
        // Four seconds per poll let any resend still scheduled run out before Bob's socket closes.
        waitFor("the sending threads to end", () -> later(4) && network.senders.stream().noneMatch(Thread::isAlive));
        bob.socket.close();
    }

    // ---- helpers ----

    /** A second user on a raw UDP socket, logged in through the app's HttpClient and online (type 10 acked). */
    private static final class Peer {
        /**
         * Bound to a free local port when the Peer is created.
         */
        final DatagramSocket socket = new DatagramSocket();
        final String token;
        final long uid;

        Peer(String nick) throws Exception {
            String phone = newPhone();
            createUser(phone, "peer1", nick);
            // The password is hashed the same way the app hashes it before login.
            JSONObject data = call("user/login", params("username", phone, "password", ViewUtil.hashPassword("peer1"))).getJSONData();
            token = data.getString("accessToken");
            uid = data.getLongValue("id");
            // A 20 s timeout makes receive throw rather than hang, matching waitFor's 20000 ms
            // limit.
            socket.setSoTimeout(20000);
            // Recipient 0 with type Reconnect marks this user online; the following receive waits
            // for the server's answer.
            send(new DKMessage(0, uid, DKMessage.Type.Reconnect, 0));
            receive(DKMessage.Type.BackMessageForClient);
        }

        void send(DKMessage m) throws Exception {
            m.setAccess_token(token);
            byte[] data = m.toBytes();
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ViewUtil.getServerHost(), 9999)));
        }

        DKMessage receive(int type) throws Exception {
            while (true) {
                // A reply longer than 32768 bytes would be cut off here.
                DatagramPacket p = new DatagramPacket(new byte[32768], 32768);
                socket.receive(p);
                // Decrypted with the key the app loaded, since replies are sealed with it.
                DKMessage m = JSON.parseObject(AesUtil.decryptString(new String(p.getData(), 0, p.getLength()), AesUtil.loadKey()), DKMessage.class);
                // Datagrams of other types are dropped and cannot be received later.
                if (m.getType() == type) return m;
            }
        }

        void ack(DKMessage m) throws Exception {
            // The server matches the ack to the message through the uuid carried in extra.
            DKMessage ack = new DKMessage(0, uid, DKMessage.Type.DKPacketTypeBackMessageForServer, 0);
            ack.setExtra(m.getUuid());
            send(ack);
        }
    }

    /** Moves the app's clock on by these seconds, so its retries that fall due run. */
    private static boolean later(int seconds) {
        // Runs the main-looper tasks that fall due within these seconds of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return true;
    }

    /** The app's socket on a network that refuses its first datagram of one message with an IO error and loses the second. */
    private static final class Network extends DatagramSocket {
        final DatagramSocket socket;
        final String uuid;
        final List<Thread> senders = new CopyOnWriteArrayList<>();

        Network(DatagramSocket socket, String uuid) throws Exception {
            // Unbound, so the wrapper holds no port of its own, and every send it forwards goes
            // through the wrapped socket.
            super((SocketAddress) null);
            this.socket = socket;
            this.uuid = uuid;
        }

        @Override
        public void send(DatagramPacket packet) throws IOException {
            // Each outgoing datagram is decrypted only to look for the uuid; all others pass
            // straight through.
            String text = AesUtil.decryptString(new String(packet.getData(), 0, packet.getLength()), AesUtil.loadKey());
            if (text.contains(uuid)) {
                // The attempt count decides the outcome: the first throws, the second is dropped,
                // and the third and later are forwarded.
                senders.add(Thread.currentThread());
                if (senders.size() == 1) throw new NoRouteToHostException("Network is unreachable");
                if (senders.size() == 2) return; // lost on the way
            }
            socket.send(packet);
        }

        @Override
        public void close() {
            // Closing both lets the app's own close of chat.socket also release the real socket.
            super.close();
            socket.close();
        }
    }

    /** Collects the server's 10009 acks: uuid of the acked message to the code of its reply. */
    private static final class AckListener implements MessageListener {
        final Map<String, Integer> acks;

        AckListener(Map<String, Integer> acks) {
            this.acks = acks;
        }

        @Override
        public void onResponse(DKMessage message, DKMessage receipt, DKResponse response) {
            // Only replies with a receipt are recorded; its extra holds the uuid of the acked
            // message.
            if (receipt != null) acks.put(receipt.getExtra(), response.getCode());
        }

        @Override
        public void onNewMessage(DKMessage message) {
        }

        @Override
        public void onMessageUpdate(DKMessage message) {
        }

        @Override
        public void onMessageSent(DKMessage data) {
        }
    }

    /** The login screen, once the app holds its session key. */
    private static LoginActivity loginScreen() {
        LoginActivity login = openLogin();
        waitFor("the request key", () -> login.findViewById(R.id.loginButton).isEnabled());
        return login;
    }

    /**
     * Nothing waits here; callers wait on the outcome they expect.
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.phoneEdit, phone);
        type(login, R.id.passwordEdit, password);
        click(login, R.id.loginButton);
    }

    private static String exchangeKey() {
        String[] key = {null};
        // The code is stored as a string, so null means no reply yet and "0" means the exchange
        // succeeded.
        VersionManager.getInstance().fetchVersion((version, code, msg) -> key[0] = code + "");
        waitFor("version/get", () -> key[0] != null);
        assertEquals("0", key[0]);
        // The key the app saved to preferences from the exchange; null if it saved none.
        return ViewUtil.getPreferences().getString("kasdfjskldfwpeqo", null);
    }

    private static DKResponse call(String path, JSONObject params) {
        DKResponse[] out = {null};
        HttpClient.request(path, params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                out[0] = response;
            }
        });
        // The path doubles as the timeout message.
        waitFor(path, () -> out[0] != null);
        return out[0];
    }

    private static JSONObject params(Object... kv) {
        JSONObject p = new JSONObject();
        // Keys and values alternate: params("ids", "1") gives {"ids":"1"}, and an odd count throws
        // on the missing value.
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return p;
    }
}
