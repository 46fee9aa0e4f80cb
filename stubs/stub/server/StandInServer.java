// Stands in for the app's own backend, which cannot be had: the HTTPS API of host server.example on port 443 (AES
// "data=" bodies, RSA key exchange of version/get), the UDP chat relay on port 9999 (ChatRelay) and the file store the
// Tencent COS stand-in uploads to (plain PUT/GET /cos/<key>). State is in memory (Store).
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String HOST = "server.example";
    public static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
    public static final int HTTPS_PORT = 443;
    public static final int UDP_PORT = 9999;
    static StandInServer running;
    static final char[] PASS = "standin".toCharArray();

    final Store store;
    ChatRelay relay;

    StandInServer() throws Exception {
        store = new Store();
    }

    /**
     * Starts the server once per JVM and makes this JVM trust its certificate. Inside a Robolectric sandbox the server
     * runs in the class as loaded by the system class loader: uninstrumented, and shared by all sandboxes.
     */
    public static void start() {
        call("start");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: https://" + HOST + ":" + HTTPS_PORT + "/ and udp " + UDP_PORT);
        Thread.currentThread().join();
    }

    // ---- what a test may read or set (plain JDK types, so any class loader can use them) ----

    /** The last SMS code "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) { return (String) call("lastSmsCode", phone); }

    /** The uid registered for this phone, 0 if none. */
    public static long userId(String phone) { return (Long) call("userId", phone); }

    /** A user as the server returns it (JSON text), or null. */
    public static String user(long uid) { return (String) call("user", uid); }

    /** Creates an account (as SMS registration plus user/setPassword would); returns its uid. */
    public static long createUser(String phone, String passwordHash, String nickName) {
        return (Long) call("createUser", phone, passwordHash, nickName);
    }

    /**
     * One state table as JSON text: users, relations, applies, groups, members, conversations, messages, offline,
     * gifts, giftLogs, products, orders, bonuses, bonusItems, subjects, comments, reports, invites, rooms, files.
     */
    public static String dump(String table) { return (String) call("dump", table); }

    /** Bytes stored under this file-store key, or null. */
    public static byte[] file(String key) { return (byte[]) call("file", key); }

    /** Marks an order paid and credits its coins, as the payment platform's notice would; false if unknown or paid. */
    public static boolean payOrder(String orderId) { return (Boolean) call("payOrder", orderId); }

    /** True once this user's UDP address is known (after a type 10 login/heartbeat). */
    public static boolean isOnline(long uid) { return (Boolean) call("isOnline", uid); }

    /** Fixes the server's clock (unix seconds) for day/time rules; 0 returns to the real clock. */
    public static void setTime(long seconds) { call("setTime", seconds); }

    /** Sets the latest version (and force_update) that version/get announces beside the current 1.0; "1.0", 0 undo. */
    public static void setVersion(String lastVersion, int forceUpdate) { call("setVersion", lastVersion, forceUpdate); }

    static Object call(String op, Object... args) {
        Class<?> home = StandInServer.class;
        try {
            home = Class.forName(home.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            // not on the system class path: run in this loader
        }
        if (home == StandInServer.class) return local(op, args);
        try {
            return home.getDeclaredMethod("local", String.class, Object[].class).invoke(null, op, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs op on this loader's server, starting it first; public so that call() reaches it from another loader. */
    public static synchronized Object local(String op, Object[] args) {
        if (running == null) {
            try {
                StandInServer server = new StandInServer();
                server.listen();
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return "start".equals(op) ? null : running.answer(op, args);
    }

    Object answer(String op, Object[] a) {
        switch (op) {
            case "file": return store.file((String) a[0]);
            case "isOnline": return relay.online((Long) a[0]);
            default: return store.answer(op, a);
        }
    }

    // ---- HTTPS ----

    void listen() throws Exception {
        File dir = Files.createTempDirectory("stand-in-tls").toFile();
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        dir.deleteOnExit();
        keys.deleteOnExit();
        trust.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", HOST,
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS)).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) { ks.load(in, PASS); }
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, PASS);
        Certificate cert = ks.getCertificate(HOST);
        ts.setCertificateEntry(HOST, cert);
        try (FileOutputStream out = new FileOutputStream(trust)) { ts.store(out, PASS); }
        // The app's HttpClient inits its SSLContext with null trust managers: the default ones read this trust store.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        // the first provider's TLS: inside Robolectric that is Conscrypt, whose EC parameters break SunJSSE's engine
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // sets up the engine's static state now, with the providers of this moment
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-https");
            t.setDaemon(true);
            return t;
        }));
        relay = new ChatRelay(store);
        store.relay = relay;
        https.start();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("cos/")) {
                files(ex, path.substring(4), in);
                return;
            }
            String body = new String(in, StandardCharsets.UTF_8).trim();
            if (body.startsWith("data=")) body = body.substring(5);
            String[] opened = open(body.replace(' ', '+'));
            if (opened == null) {
                send(ex, 400, "cannot decrypt".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject request = JSON.parseObject(opened[1]);
            JSONObject params = request.getJSONObject("data");
            String token = request.getString("access_token");
            if (token == null) token = request.getString("accessToken");
            JSONObject reply = store.api(path, token, params == null ? new JSONObject() : params, opened[0]);
            if (reply == null) {
                send(ex, 404, ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
            send(ex, 200, encrypt(json, opened[0]).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file store of the COS stand-in: PUT stores the body under the key, GET returns it. */
    void files(HttpExchange ex, String key, byte[] body) throws IOException {
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            store.putFile(key, body);
            send(ex, 200, new byte[0]);
        } else {
            byte[] data = store.file(key);
            if (data == null) send(ex, 404, new byte[0]);
            else send(ex, 200, data);
        }
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Finds the key (request key or an issued session key) that decrypts this text to JSON: {key, json}. */
    String[] open(String base64) {
        for (String key : store.keysToTry()) {
            String text = decrypt(base64, key);
            if (text == null) continue;
            try {
                if (JSON.parse(text) instanceof JSONObject) return new String[]{key, text};
            } catch (Exception e) {
                // not this key
            }
        }
        return null;
    }

    // ---- AES/ECB/PKCS5Padding with the key's UTF-8 bytes, Base64 text, as AesUtil does ----

    static String encrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
