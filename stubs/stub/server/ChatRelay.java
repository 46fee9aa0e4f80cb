// Stands in for the backend's UDP chat relay on port 9999 (the app's ChatSocketManager talks to it): AES/Base64
// DKMessage JSON datagrams, acks 10009/10008, delivery to each user's last address, offline queue kept by Store.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for a UDP chat relay on the loopback address: one daemon thread receives each
 * datagram, finds which of the store's keys decrypts it to JSON, and handles it while holding the
 * store's lock. Handling remembers each user's last address and key, answers chat and online
 * messages with a 10009 ack, and delivers the user's queued messages. Queued messages are resent
 * on a timer until they leave the store's queue. Every reply is encrypted with the key the
 * receiving user last used.
 */
public class ChatRelay {
    static final int TRIES = 4;

    /**
     * Its monitor is the lock for this relay's shared state as well as the store's own; addresses
     * is read or changed only under it.
     */
    final Store store;
    final DatagramSocket socket;
    final Map<Long, SocketAddress> addresses = new HashMap<>();
    /**
     * One daemon thread runs every pending resend, so scheduled retries never keep the JVM alive.
     */
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-udp-retry");
        t.setDaemon(true);
        return t;
    });

    ChatRelay(Store store) throws Exception {
        this.store = store;
        // Binds only the loopback address, so the constructor throws if the port is already taken.
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.UDP_PORT));
        Thread t = new Thread(this::receive, "stand-in-udp");
        t.setDaemon(true);
        t.start();
    }

    void receive() {
        while (true) {
            try {
                // A fresh 64 KiB buffer per packet holds the largest UDP payload.
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                String key = null;
                JSONObject m = null;
                // The first key that both decrypts the text and parses as JSON is used. A packet
                // that no key opens is dropped without a reply.
                for (String k : store.keysToTry()) {
                    String json = StandInServer.decrypt(text, k);
                    if (json == null) continue;
                    try {
                        m = JSON.parseObject(json);
                        key = k;
                        break;
                    } catch (Exception e) {
                        // not this key
                    }
                }
                if (m != null) handle(m, key, packet.getSocketAddress());
            } catch (Exception e) {
                // Any failure is printed and the loop goes on to the next packet.
                e.printStackTrace();
            }
        }
    }

    void handle(JSONObject m, String key, SocketAddress from) {
        synchronized (store) {
            int type = m.getIntValue("type");
            Long uid = store.tokens.get(m.getString("access_token"));
            // An ack may come without a token, so its sender is found by the address it came from.
            if (uid == null && type == 10008) uid = userAt(from);
            if (uid != null) {
                addresses.put(uid, from);
                store.userKeys.put(uid, key);
            }
            // A one-element array, so that store.chat can set the result code while returning the
            // message text.
            int[] code = {0};
            String msg = "ok";
            if (type == 10) {
                if (uid == null) {
                    code[0] = 1001;
                    msg = "请重新登录";
                } else {
                    for (JSONObject queued : store.queue(uid)) send(uid, queued);
                }
            } else if (type == 2 || type == 3) {
                if (uid == null) {
                    code[0] = 1001;
                    msg = "请重新登录";
                } else {
                    msg = store.chat(uid, m, code);
                }
            } else if (type == 10008 && uid != null) {
                // The acked message's uuid comes in extra.
                store.acked(uid, m.getString("extra"));
            } else if (type == 4 && uid != null) {
                // The user counts as offline from now on: resends and sendToOnline skip them until
                // they send again.
                addresses.remove(uid);
            }
            // Only chat and online messages get a 10009 ack; acks and type 4 get none. An unknown
            // sender gets tid 0 and code 1001.
            if (type == 2 || type == 3 || type == 10) {
                JSONObject ack = message(0, uid == null ? 0 : uid, 10009, 0);
                ack.put("extra", m.getString("uuid"));
                JSONObject result = new JSONObject();
                result.put("code", code[0]);
                result.put("msg", msg);
                ack.put("content", result.toJSONString());
                write(from, ack, key);
            }
        }
    }

    Long userAt(SocketAddress from) {
        // A linear scan; if two users share an address, HashMap iteration order decides which one
        // is returned.
        for (Map.Entry<Long, SocketAddress> e : addresses.entrySet()) if (e.getValue().equals(from)) return e.getKey();
        return null;
    }

    boolean online(long uid) {
        synchronized (store) {
            return addresses.containsKey(uid);
        }
    }

    /** Sends a queued message to the user if online, again after 2, 4 and 8 s until the app acks it with 10008. */
    void send(long uid, JSONObject queued) {
        send(uid, queued, 0);
    }

    void send(long uid, JSONObject queued, int attempt) {
        synchronized (store) {
            SocketAddress to = addresses.get(uid);
            // A message that is no longer in the user's queue is not sent again, so a pending
            // retry stops once it leaves the queue.
            if (to == null || !store.queue(uid).contains(queued)) return;
            write(to, queued, store.userKeys.get(uid));
            if (attempt + 1 < TRIES) {
                // The delay doubles with each attempt: 2L << 0 = 2 s, then 4 s, then 8 s. With
                // TRIES = 4 there are at most four sends in all.
                timer.schedule(() -> send(uid, queued, attempt + 1), 2L << attempt, TimeUnit.SECONDS);
            }
        }
    }

    /** Sends to every user online now, without queueing (the all-user pop). */
    void sendToOnline(JSONObject m) {
        synchronized (store) {
            for (Map.Entry<Long, SocketAddress> e : addresses.entrySet()) {
                write(e.getValue(), m, store.userKeys.get(e.getKey()));
            }
        }
    }

    void write(SocketAddress to, JSONObject m, String key) {
        // A user with no recorded key gets nothing, and no error is raised.
        if (key == null) return;
        try {
            String json = JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect);
            byte[] data = StandInServer.encrypt(json, key).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A server-made message in DKMessage's JSON shape. */
    static JSONObject message(long fid, long tid, int type, int ctype) {
        JSONObject m = new JSONObject();
        long now = Store.now();
        // The uuid is 32 hex characters, with the hyphens removed.
        m.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        m.put("fid", fid);
        m.put("tid", tid);
        m.put("type", type);
        m.put("ctype", ctype);
        m.put("isGroup", 0);
        m.put("status", 0);
        m.put("content", "");
        m.put("extra", "");
        m.put("version", "");
        m.put("ctime", now);
        m.put("utime", now);
        return m;
    }
}
