// Stands in for the app backend's data and rules: every HTTP endpoint the app calls, on in-memory state. Only the
// catalogues the app needs are seeded: config lists, gifts, products, ad keys, one hot group.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class Store {
    static final int PAGE = 20;
    static final long SYSTEM_USER = 2;
    static volatile long fixedTime;
    String lastVersion = "1.0";
    int forceUpdate;

    final SecureRandom random = new SecureRandom();
    final KeyPair rsa;
    ChatRelay relay;

    long seq = 1000, userSeq = 10000, offlineSeq;
    final List<String> keys = new ArrayList<>();
    final Map<Long, String> userKeys = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Long, String> signins = new HashMap<>();
    final Map<Long, Long> adNext = new HashMap<>();
    final List<JSONObject> relations = new ArrayList<>();
    final List<JSONObject> applies = new ArrayList<>();
    final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    final List<JSONObject> members = new ArrayList<>();
    final Map<String, JSONObject> conversations = new LinkedHashMap<>();
    final Map<String, JSONObject> messages = new LinkedHashMap<>();
    final Map<Long, List<JSONObject>> offline = new HashMap<>();
    final Map<Long, JSONObject> gifts = new LinkedHashMap<>();
    final List<JSONObject> giftLogs = new ArrayList<>();
    final Map<Long, JSONObject> products = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Map<Long, JSONObject> bonuses = new LinkedHashMap<>();
    final Map<Long, List<Integer>> bonusParts = new HashMap<>();
    final List<JSONObject> bonusItems = new ArrayList<>();
    final Map<Long, JSONObject> subjects = new LinkedHashMap<>();
    final Map<Long, JSONObject> comments = new LinkedHashMap<>();
    final Set<String> praises = new HashSet<>();
    final List<JSONObject> reports = new ArrayList<>();
    final Map<Long, JSONObject> invites = new LinkedHashMap<>();
    final Map<Long, Set<Long>> rooms = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Long current;

    static class NeedLogin extends RuntimeException {
    }

    Store() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        rsa = g.generateKeyPair();
        seed();
    }

    static long now() {
        return fixedTime != 0 ? fixedTime : System.currentTimeMillis() / 1000;
    }

    long nextId() {
        return ++seq;
    }

    synchronized List<String> keysToTry() {
        List<String> all = new ArrayList<>(keys);
        Collections.reverse(all);
        all.add(StandInServer.REQUEST_KEY);
        return all;
    }

    // ---- seeded catalogues ----

    void seed() throws Exception {
        JSONObject admin = newUser(1, "10000000001", "管理员");
        admin.put("admin", true);
        admin.getJSONObject("setting").put("rand", 1);
        newUser(SYSTEM_USER, "10000000002", "系统消息").getJSONObject("setting").put("rand", 1);
        Object[][] g = {{"玫瑰", 10, 10, "送你一朵玫瑰"}, {"棒棒糖", 20, 20, "甜甜的"}, {"跑车", 500, 600, "一起去兜风"},
                {"城堡", 1000, 1300, "送你一座城堡"}};
        Color[] colors = {Color.RED, Color.PINK, Color.BLUE, Color.ORANGE};
        for (int i = 0; i < g.length; i++) {
            JSONObject gift = row("name", g[i][0], "img", "gift/gift" + (i + 1) + ".png", "price", g[i][1], "charm",
                    g[i][2], "des", g[i][3]);
            gifts.put(gift.getLongValue("idx"), gift);
            putFile("src/" + gift.getString("img"), png(colors[i]));
        }
        int[] prices = {6, 30, 68, 128, 328, 648};
        for (int price : prices) {
            JSONObject p = row("name", price * 10 + "神秘币", "price", price, "property", price * 10);
            products.put(p.getLongValue("idx"), p);
        }
        JSONObject hall = row("cid", 1, "name", "大厅", "status", 0, "black", 0, "info", "大家一起聊", "avatar", "",
                "max_num", 500, "type", 0, "ctime", now(), "utime", now());
        hall.put("sid", String.valueOf(hall.getLongValue("idx")));
        groups.put(hall.getLongValue("idx"), hall);
    }

    static byte[] png(Color color) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    JSONObject config() {
        JSONObject c = new JSONObject();
        c.put("version", "1.0");
        c.put("lastVersion", lastVersion);
        c.put("force_update", forceUpdate);
        c.put("download", "https://app.example");
        c.put("address", JSON.parse("[{province:'北京',city:['北京']},{province:'上海',city:['上海']},"
                + "{province:'广东',city:['广州','深圳','珠海']},{province:'浙江',city:['杭州','宁波']},"
                + "{province:'四川',city:['成都','绵阳']}]"));
        c.put("constellation", list("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
                "摩羯座", "水瓶座", "双鱼座"));
        c.put("interest", list("音乐", "电影", "旅行", "美食", "运动", "游戏", "读书", "摄影"));
        c.put("languages", list("普通话", "粤语", "英语", "日语", "韩语"));
        c.put("score", list("神秘新人", "神秘学徒", "神秘行者", "神秘大师", "神秘传说"));
        c.put("charm", list(list("清新可人", "楚楚动人", "倾国倾城", "闭月羞花", "绝代佳人"),
                list("初露锋芒", "风度翩翩", "玉树临风", "英俊潇洒", "魅力无边")));
        c.put("rank_score", list("0", "100", "500", "2000", "10000", "100000000"));
        c.put("rank_charm", list("0", "100", "500", "2000", "10000", "100000000"));
        c.put("charm_color", list(list("#FF9EB5", "#FF7A9A", "#FF5580", "#FF2D62", "#E0004A"),
                list("#8FB8FF", "#6A9CFF", "#4680FF", "#2264FF", "#0048E0")));
        c.put("score_color", list("#999999", "#4CAF50", "#2196F3", "#9C27B0", "#FF9800"));
        c.put("subject_img_size", 500);
        c.put("user_avatar_size", 200);
        return c;
    }

    static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        Collections.addAll(a, items);
        return a;
    }

    JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        o.put("idx", nextId());
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- users ----

    JSONObject newUser(long id, String phone, String nickName) {
        long t = now();
        JSONObject u = new JSONObject();
        u.put("idx", id);
        u.put("username", phone);
        u.put("sid", String.valueOf(id));
        u.put("lv", 1);
        u.put("black", 0);
        u.put("admin", false);
        JSONObject info = new JSONObject();
        info.put("idx", id);
        info.put("nickName", nickName != null ? nickName : "用户" + id);
        info.put("avatar", "");
        info.put("signature", "");
        info.put("sex", 0);
        info.put("age", 0);
        info.put("region", "0,0");
        info.put("language", 0);
        info.put("emotion", 0);
        info.put("constellation", 0);
        info.put("interest", "");
        info.put("ctime", t);
        info.put("utime", t);
        u.put("info", info);
        JSONObject setting = new JSONObject();
        setting.put("idx", id);
        setting.put("password", 0);
        setting.put("push", 0);
        setting.put("rand", 0);
        setting.put("relation", 0);
        setting.put("sid", 0);
        u.put("setting", setting);
        JSONObject property = new JSONObject();
        property.put("idx", id);
        property.put("score", 100);
        property.put("coins", 0);
        property.put("charm", 0);
        u.put("property", property);
        JSONObject forbid = new JSONObject();
        forbid.put("idx", id);
        u.put("forbid", forbid);
        users.put(id, u);
        JSONObject invite = new JSONObject();
        invite.put("uid", id);
        invite.put("code", Long.toString(id * 7919 + 100000, 36).toUpperCase());
        invite.put("invitedBy", 0);
        invite.put("time", 0);
        invites.put(id, invite);
        return u;
    }

    Long byPhone(String phone) {
        for (JSONObject u : users.values()) if (Objects.equals(u.getString("username"), phone)) return u.getLong("idx");
        return null;
    }

    JSONObject info(long uid) {
        return users.get(uid).getJSONObject("info");
    }

    JSONObject prop(long uid) {
        return users.get(uid).getJSONObject("property");
    }

    void add(long uid, String field, long delta) {
        JSONObject p = prop(uid);
        p.put(field, p.getLongValue(field) + delta);
    }

    String nick(long uid) {
        return users.containsKey(uid) ? info(uid).getString("nickName") : "";
    }

    int rank(String field, long uid) {
        long v = prop(uid).getLongValue(field);
        if (v <= 0) return 0;
        int r = 1;
        for (JSONObject u : users.values()) if (u.getJSONObject("property").getLongValue(field) > v) r++;
        return r;
    }

    /** A user as the app reads it; black = 1 when the viewer has blocked them, ranks derived. */
    JSONObject view(long uid) {
        JSONObject u = copy(users.get(uid));
        JSONObject p = u.getJSONObject("property");
        p.put("max_score", rank("score", uid));
        p.put("rank_score", rank("score", uid));
        p.put("rank_charm", rank("charm", uid));
        u.put("black", current != null && relation(current, uid, 2) != null ? 1 : 0);
        JSONObject friend = current == null ? null : relation(current, uid, 1);
        if (friend != null && friend.containsKey("remark")) u.put("remark", friend.getString("remark"));
        return u;
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect));
    }

    JSONObject login(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        current = uid;
        JSONObject d = view(uid);
        d.put("accessToken", token);
        d.put("id", uid);
        return ok("登录成功", d);
    }

    // ---- replies ----

    static JSONObject reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(String msg, Object data) {
        return reply(0, msg, data);
    }

    static JSONObject ok(Object data) {
        return reply(0, "ok", data);
    }

    static JSONObject err(int code, String msg) {
        return reply(code, msg, null);
    }

    long me() {
        if (current == null) throw new NeedLogin();
        return current;
    }

    static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        while (m.find()) out.add(Long.valueOf(m.group()));
        return out;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(page - 1, 0) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    // ---- the HTTP API ----

    synchronized JSONObject api(String path, String token, JSONObject p, String key) {
        current = token == null ? null : tokens.get(token);
        if (current != null && !users.containsKey(current)) current = null;
        if (current != null) userKeys.put(current, key);
        try {
            JSONObject reply = route(path, p);
            System.out.println("[stand-in] " + path + " uid=" + current + " -> "
                    + (reply == null ? "404" : reply.getIntValue("code") + " " + reply.getString("msg")));
            return reply;
        } catch (NeedLogin e) {
            System.out.println("[stand-in] " + path + " -> 1001 (no login)");
            return err(1001, "请重新登录");
        }
    }

    JSONObject route(String path, JSONObject p) throws NeedLogin {
        switch (path) {
            case "version/get": return versionGet();
            case "other/sms_get": return smsGet(p);
            case "user/login": return userLogin(p);
            case "user/register": return userRegister(p);
            case "user/fixPassword": return fixPassword(p);
            case "user/setPassword": return setPassword(p);
            case "user/myinfo": return ok(view(me()));
            case "user/gets": return userGets(p);
            case "user/search": return userSearch(p);
            case "user/info/update": return infoUpdate(p);
            case "user/avatar/upload/v2": return avatarUpload(p);
            case "user/sid/update": return sidUpdate(p);
            case "user/setting/push/update": return setting("push", p.getIntValue("push"));
            case "user/setting/rand/update": return setting("rand", p.getIntValue("rand"));
            case "user/setting/relation/update": return setting("relation", p.getIntValue("flag"));
            case "user/rand/users": return randUsers(p);
            case "user/cancel": return userCancel();
            case "user/forbid": return userForbid(p);
            case "property/day/signin": return signin();
            case "relation/gets": return relationGets(p);
            case "relation/add": return relationAdd(p);
            case "relation/apply/gets": return applyGets();
            case "relation/apply/reply": return applyReply(p);
            case "relation/delete": return relationDelete(p);
            case "relation/block": return block(p, true);
            case "relation/unblock": return block(p, false);
            case "relation/remark": return remark(p);
            case "message/offline/v2": return offlineGets();
            case "message/ack": return messageAck(p);
            case "conversation/gets": return conversationGets(p);
            case "conversation/setRead": return setRead(p);
            case "group/gets/ids": return groupGets(p);
            case "group/gets": return groupList(p);
            case "group/create": return groupCreate(p);
            case "group/members/gets/v2": return memberGets(p);
            case "gift/gets": return ok(new ArrayList<>(gifts.values()));
            case "gift/send": return giftSend(p);
            case "gift/logs/user": return giftLogs(p);
            case "gift/rank": return rankList("charm");
            case "property/score/rank": return rankList("score");
            case "property/ad/get": return adGet(p);
            case "version/ad/last/click": return ok(nextTime(me()));
            case "version/ad/keys/ios": return ok(list(list("stand-in-fullscreen-1"), list("stand-in-reward-1")));
            case "property/coins/to/score": return coinsToScore(p);
            case "property/score/to/coins": return scoreToCoins(p);
            case "property/product/gets": return ok(new ArrayList<>(products.values()));
            case "property/iap/activity": return ok("充值说明:\\n1元=10神秘币\\n支付成功后神秘币自动到账", null);
            case "property/order/add": return orderAdd(p);
            case "property/alipay/order": return alipayOrder(p);
            case "bonus/send": return bonusSend(p);
            case "bonus/rob": return bonusRob(p);
            case "bonus/detail": return bonusDetail(p);
            case "subject/send/v2": return subjectSend(p);
            case "subject/get": return subjectGet(p);
            case "subject/gets": return subjectFeed(p);
            case "subject/mine": return subjectsBy(me(), p);
            case "subject/user/gets": return subjectsBy(p.getLongValue("uid"), p);
            case "subject/comment/mine": return subjectsCommented(p);
            case "subject/praise": return praise("s", p.getLongValue("idx"), subjects);
            case "subject/comment": return comment(p);
            case "subject/comment/gets": return commentList(p.getLongValue("pid"), 0, p);
            case "subject/comment/reply/gets": return commentList(-1, p.getLongValue("idx"), p);
            case "subject/comment/get": return commentGet(p);
            case "subject/comment/delete": return commentDelete(p);
            case "subject/comment/praise": return praise("c", p.getLongValue("idx"), comments);
            case "other/feedback": return feedback(p);
            case "other/invite/info": return inviteInfo();
            case "other/invite/input": return inviteInput(p);
            case "other/admin/gets": return adminGets();
            case "other/rtc/sign": return rtcSign();
            case "live/room/join/verify": return roomJoin(p);
            case "file/signature/cos": return cosSignature();
            default: return null;
        }
    }

    // ---- key exchange and account ----

    JSONObject versionGet() {
        String key = randomKey();
        keys.add(key);
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
            JSONObject d = config();
            // VersionManager decrypts getPse() with the PKCS#8 key in getPvs()
            d.put("pse", Base64.getEncoder().encodeToString(c.doFinal(key.getBytes(StandardCharsets.UTF_8))));
            d.put("pvs", Base64.getEncoder().encodeToString(rsa.getPrivate().getEncoded()));
            return ok(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    JSONObject smsGet(JSONObject p) {
        String phone = p.getString("phone");
        if (phone == null || !phone.matches("\\d{11}")) return err(1, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // No SMS can be sent here: the text it would carry goes to the log.
        System.out.println("[stand-in SMS] to " + phone + ": 您的验证码是" + code + ",5分钟内有效,请勿泄露。");
        return ok("验证码已发送", null);
    }

    boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    JSONObject userLogin(JSONObject p) {
        Long uid = byPhone(p.getString("username"));
        String password = p.getString("password");
        if (uid == null || password == null || password.isEmpty() || !password.equals(passwords.get(uid))) {
            return err(1, "账号或密码错误");
        }
        if (forbidden(uid)) return err(1, "账号已被封禁");
        return login(uid);
    }

    JSONObject userRegister(JSONObject p) {
        String phone = p.getString("username");
        if (!takeCode(phone, p.getString("code"))) return err(1, "验证码错误");
        Long uid = byPhone(phone);
        if (uid == null) uid = newUser(++userSeq, phone, null).getLongValue("idx");
        if (forbidden(uid)) return err(1, "账号已被封禁");
        return login(uid);
    }

    JSONObject setPassword(JSONObject p) {
        long me = me();
        String password = p.getString("password");
        if (password == null || password.isEmpty()) return err(1, "请输入密码");
        passwords.put(me, password);
        users.get(me).getJSONObject("setting").put("password", 1);
        return ok("密码设置成功", null);
    }

    JSONObject fixPassword(JSONObject p) {
        String phone = p.getString("phone");
        Long uid = byPhone(phone);
        if (uid == null) return err(1, "该手机号未注册");
        if (!takeCode(phone, p.getString("code"))) return err(1, "验证码错误");
        String password = p.getString("pass");
        if (password == null || password.isEmpty()) return err(1, "请输入密码");
        passwords.put(uid, password);
        users.get(uid).getJSONObject("setting").put("password", 1);
        return ok("密码修改成功", null);
    }

    JSONObject userGets(JSONObject p) {
        JSONArray a = new JSONArray();
        for (long id : ids(p.getString("ids"))) if (users.containsKey(id)) a.add(view(id));
        return ok(a);
    }

    JSONObject userSearch(JSONObject p) {
        me();
        String k = p.getString("keyword");
        for (JSONObject u : users.values()) {
            if (Objects.equals(u.getString("sid"), k) || Objects.equals(u.getString("username"), k)
                    || Objects.equals(u.getString("idx"), k)) {
                return ok(view(u.getLongValue("idx")));
            }
        }
        return err(1, "用户不存在");
    }

    JSONObject infoUpdate(JSONObject p) {
        long me = me();
        JSONObject info = info(me);
        for (String k : new String[]{"nickName", "signature", "sex", "age", "language", "emotion", "constellation",
                "region", "interest"}) {
            if (p.containsKey(k)) info.put(k, p.get(k));
        }
        info.put("utime", now());
        touchMembers(me);
        return ok("保存成功", null);
    }

    JSONObject avatarUpload(JSONObject p) {
        long me = me();
        String path = p.getString("path");
        if (path == null || path.isEmpty()) return err(1, "头像上传失败");
        info(me).put("avatar", path);
        info(me).put("utime", now());
        touchMembers(me);
        return ok("头像已更新", null);
    }

    /** Group member rows carry the user's nickname and avatar; they change with the profile. */
    void touchMembers(long uid) {
        for (JSONObject m : members) {
            if (m.getLongValue("uid") == uid) {
                m.put("nickName", nick(uid));
                m.put("avatar", info(uid).getString("avatar"));
                m.put("utime", now());
            }
        }
    }

    JSONObject sidUpdate(JSONObject p) {
        long me = me();
        String sid = p.getString("sid");
        JSONObject setting = users.get(me).getJSONObject("setting");
        if (setting.getIntValue("sid") == 1) return err(1, "ID只能修改一次");
        if (sid == null || sid.isEmpty()) return err(1, "请输入ID");
        for (JSONObject u : users.values()) if (sid.equals(u.getString("sid"))) return err(1, "该ID已被使用");
        users.get(me).put("sid", sid);
        setting.put("sid", 1);
        return ok("修改成功", null);
    }

    JSONObject setting(String field, int value) {
        users.get(me()).getJSONObject("setting").put(field, value);
        return ok("设置成功", null);
    }

    JSONObject randUsers(JSONObject p) {
        long me = me();
        int sex = p.getIntValue("sex");
        int cost = sex == 1 ? 4 : sex == 2 ? 3 : 2;
        if (prop(me).getLongValue("score") < cost) return err(1, "神秘值不足,随机一次需要" + cost + "神秘值");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : users.values()) {
            long id = u.getLongValue("idx");
            if (id == me || u.getJSONObject("setting").getIntValue("rand") != 0) continue;
            if (sex != 0 && u.getJSONObject("info").getIntValue("sex") != sex) continue;
            found.add(copy(u.getJSONObject("info")));
        }
        Collections.shuffle(found, random);
        if (found.isEmpty()) return ok("暂时没有可以匹配的用户", found);
        add(me, "score", -cost);
        return ok("消耗" + cost + "神秘值", found.subList(0, Math.min(9, found.size())));
    }

    JSONObject userCancel() {
        long me = me();
        users.remove(me);
        passwords.remove(me);
        tokens.values().removeIf(id -> id == me);
        relations.removeIf(r -> r.getLongValue("fid") == me || r.getLongValue("tid") == me);
        members.removeIf(m -> m.getLongValue("uid") == me);
        offline.remove(me);
        return ok("账号已注销", null);
    }

    /** An admin bans (forbid 1) or restores (0) an account: a banned one is logged out and cannot log in or chat. */
    JSONObject userForbid(JSONObject p) {
        long me = me(), uid = p.getLongValue("uid");
        if (!users.get(me).getBooleanValue("admin")) return err(1, "没有管理权限");
        if (!users.containsKey(uid)) return err(1, "用户不存在");
        boolean on = p.getIntValue("forbid") == 1;
        users.get(uid).getJSONObject("forbid").put("forbid", on ? 1 : 0);
        users.get(uid).getJSONObject("forbid").put("ctime", now());
        if (on) tokens.values().removeIf(id -> id == uid);
        return ok(on ? "已封禁该用户" : "已解除封禁", null);
    }

    boolean forbidden(long uid) {
        return users.get(uid).getJSONObject("forbid").getIntValue("forbid") == 1;
    }

    JSONObject signin() {
        long me = me();
        String today = today().toString();
        if (today.equals(signins.get(me))) return err(1, "今天已经签到过了");
        signins.put(me, today);
        add(me, "score", 5);
        return ok("签到成功,获得5神秘值", prop(me));
    }

    static LocalDate today() {
        return Instant.ofEpochSecond(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ---- relations ----

    JSONObject relation(long fid, long tid, int type) {
        for (JSONObject r : relations) {
            if (r.getLongValue("fid") == fid && r.getLongValue("tid") == tid && r.getIntValue("type") == type) return r;
        }
        return null;
    }

    void link(long fid, long tid, int type) {
        if (relation(fid, tid, type) == null) relations.add(row("fid", fid, "tid", tid, "type", type, "ctime", now()));
    }

    JSONObject relationGets(JSONObject p) {
        long me = me();
        int type = p.containsKey("type") ? p.getIntValue("type") : 1;
        JSONArray a = new JSONArray();
        for (JSONObject r : relations) if (r.getLongValue("fid") == me && r.getIntValue("type") == type) a.add(r);
        return ok(a);
    }

    JSONObject relationAdd(JSONObject p) {
        long me = me();
        long uid = p.getLongValue("uid");
        if (!users.containsKey(uid)) return err(1, "用户不存在");
        if (uid == me) return err(1, "不能添加自己为好友");
        if (relation(me, uid, 1) != null) return err(2, "你们已经是好友了");
        int rule = users.get(uid).getJSONObject("setting").getIntValue("relation");
        if (rule == 2 || relation(uid, me, 2) != null) return err(3, "对方拒绝添加好友");
        JSONObject apply = null;
        for (JSONObject a : applies) {
            if (a.getLongValue("fid") == me && a.getLongValue("tid") == uid && a.getIntValue("status") == 0) apply = a;
        }
        if (apply == null) {
            apply = row("fid", me, "tid", uid, "status", 0);
            applies.add(apply);
        }
        apply.put("content", p.getString("content") == null ? "请求添加你为好友" : p.getString("content"));
        apply.put("ctime", now());
        apply.put("nickName", nick(me));
        apply.put("avatar", info(me).getString("avatar"));
        // anyone may add (relation 0): friends at once; else the target must approve
        if (rule == 0) befriend(apply);
        push(uid, 7, apply);
        card(uid, 1, 0, "好友申请", nick(me) + (rule == 0 ? " 添加你为好友" : " 请求添加你为好友"), "");
        return rule == 0 ? err(2, "已添加好友") : ok("好友申请已发送", apply);
    }

    void befriend(JSONObject apply) {
        long a = apply.getLongValue("fid"), b = apply.getLongValue("tid");
        apply.put("status", 1);
        link(a, b, 1);
        link(b, a, 1);
    }

    /** A friend event (type 7 apply / 107 reply) from the system user, queued until the app acks it. */
    void push(long to, int type, JSONObject content) {
        JSONObject m = ChatRelay.message(SYSTEM_USER, to, type, 0);
        m.put("content", content.toJSONString());
        deliver(to, m);
    }

    /** A system notice card (ctype 12 from the system user); type says what the app opens on a tap. */
    void card(long to, int type, long contentId, String title, String content, String subContent) {
        JSONObject m = ChatRelay.message(SYSTEM_USER, to, 2, 12);
        m.put("content", row("title", title, "content", content, "desc", "点击查看", "subContent", subContent, "type", type,
                "contentId", contentId).toJSONString());
        relayMessage(m, false);
    }

    JSONObject applyGets() {
        long me = me();
        JSONArray a = new JSONArray();
        for (JSONObject x : applies) if (x.getLongValue("tid") == me) a.add(0, x);
        return ok(a);
    }

    JSONObject applyReply(JSONObject p) {
        long me = me();
        for (JSONObject a : applies) {
            if (a.getLongValue("idx") == p.getLongValue("idx") && a.getLongValue("tid") == me) {
                if (p.getIntValue("status") == 1) {
                    befriend(a);
                    push(a.getLongValue("fid"), 107, a);
                    return ok("已同意", a);
                }
                a.put("status", 2);
                return ok("已拒绝", a);
            }
        }
        return err(1, "申请不存在");
    }

    JSONObject relationDelete(JSONObject p) {
        long me = me(), uid = p.getLongValue("uid");
        relations.removeIf(r -> r.getIntValue("type") == 1 && (r.getLongValue("fid") == me && r.getLongValue("tid") == uid
                || r.getLongValue("fid") == uid && r.getLongValue("tid") == me));
        return ok("已删除好友", null);
    }

    JSONObject block(JSONObject p, boolean on) {
        long me = me(), uid = p.getLongValue("uid");
        if (!users.containsKey(uid)) return err(1, "用户不存在");
        if (on) link(me, uid, 2);
        else relations.remove(relation(me, uid, 2));
        return ok(on ? "已拉黑" : "已取消拉黑", null);
    }

    JSONObject remark(JSONObject p) {
        JSONObject r = relation(me(), p.getLongValue("uid"), 1);
        if (r == null) return err(1, "对方还不是你的好友");
        r.put("remark", p.getString("remark"));
        return ok("备注已修改", null);
    }

    // ---- messages and conversations ----

    List<JSONObject> queue(long uid) {
        return offline.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Queues a message for a user (offlineId) and sends it over UDP if they are online. */
    void deliver(long to, JSONObject m) {
        JSONObject q = copy(m);
        q.put("offlineId", ++offlineSeq);
        queue(to).add(q);
        if (relay != null) relay.send(to, q);
    }

    /** The user's undelivered messages, at most 100 a pull; /message/ack removes them. */
    JSONObject offlineGets() {
        List<JSONObject> q = queue(me());
        return ok(new ArrayList<>(q.subList(0, Math.min(100, q.size()))));
    }

    void acked(long uid, String uuid) {
        queue(uid).removeIf(q -> Objects.equals(q.getString("uuid"), uuid));
    }

    JSONObject messageAck(JSONObject p) {
        long me = me();
        Set<Long> done = new HashSet<>(ids(p.getString("msgIds")));
        queue(me).removeIf(q -> done.contains(q.getLongValue("offlineId")));
        return ok(null);
    }

    List<Long> memberIds(long gid) {
        List<Long> out = new ArrayList<>();
        for (JSONObject m : members) {
            if (m.getLongValue("gid") == gid && m.getIntValue("status") == 0) out.add(m.getLongValue("uid"));
        }
        return out;
    }

    /** A chat message (type 2) or status update (type 3) from a client, sent over UDP; returns the ack's text. */
    synchronized String chat(long uid, JSONObject in, int[] code) {
        String uuid = in.getString("uuid");
        int type = in.getIntValue("type");
        if (type == 2 && messages.containsKey(uuid)) return "ok";
        boolean group = in.getIntValue("isGroup") == 1;
        long tid = in.getLongValue("tid");
        if (group) {
            JSONObject g = groups.get(tid);
            if (g == null) {
                code[0] = 3;
                return "群不存在";
            }
            if (!memberIds(tid).contains(uid)) {
                if (g.getIntValue("type") == 1) {
                    code[0] = 4;
                    return "你不是该群成员";
                }
                addMember(tid, uid, 0);
            }
        } else if (!users.containsKey(tid)) {
            code[0] = 3;
            return "用户不存在";
        } else if (relation(tid, uid, 2) != null) {
            code[0] = 5;
            return "对方拒绝接收你的消息";
        }
        JSONObject m = new JSONObject();
        for (String k : new String[]{"uuid", "type", "ctype", "content", "extra", "isGroup", "status", "version"}) {
            m.put(k, in.get(k));
        }
        m.put("fid", uid);
        m.put("tid", tid);
        m.put("ctime", now());
        m.put("utime", now());
        if (type == 3) {
            JSONObject update = JSON.parseObject(in.getString("content"));
            JSONObject old = update == null ? null : messages.get(update.getString("uuid"));
            if (old == null || old.getLongValue("fid") != uid) {
                code[0] = 6;
                return "消息不存在";
            }
            old.put("status", update.getIntValue("status"));
            old.put("extra", in.getString("content")); // the app shows a recalled message's notice from its extra
            for (List<JSONObject> q : offline.values()) {
                for (JSONObject x : q) if (Objects.equals(x.getString("uuid"), old.getString("uuid"))) x.putAll(Map.of("status", old.get("status"), "extra", old.get("extra")));
            }
        }
        relayMessage(m, false);
        return "ok";
    }

    /** Stores a message, updates everyone's conversation and delivers it (to the sender too when toSender). */
    void relayMessage(JSONObject m, boolean toSender) {
        long fid = m.getLongValue("fid"), tid = m.getLongValue("tid");
        boolean group = m.getIntValue("isGroup") == 1;
        List<Long> to = group ? memberIds(tid) : new ArrayList<>(List.of(tid));
        to.remove(fid);
        if (m.getIntValue("type") == 2) {
            messages.put(m.getString("uuid"), m);
            touch(fid, group ? 1 : 0, tid, false);
            for (long r : to) touch(r, group ? 1 : 0, group ? tid : fid, true);
            for (long r : to) if (group && mentioned(m, r)) conversations.get(r + "/1/" + tid).put("assigner", true);
        }
        if (toSender) to.add(0, fid);
        for (long r : to) deliver(r, m);
    }

    /** Whether a chat message's extra, the app's @mention list [{idx, text}], names this user. */
    static boolean mentioned(JSONObject m, long uid) {
        String extra = m.getString("extra");
        if (extra == null || !extra.startsWith("[")) return false;
        for (Object o : JSON.parseArray(extra)) if (((JSONObject) o).getLongValue("idx") == uid) return true;
        return false;
    }

    void touch(long owner, int type, long tid, boolean unread) {
        String k = owner + "/" + type + "/" + tid;
        JSONObject c = conversations.get(k);
        if (c == null) {
            c = row("fid", owner, "tid", tid, "type", type, "unread", 0, "ctime", now());
            conversations.put(k, c);
        }
        c.put("utime", now());
        c.put("status", 0);
        if (unread) c.put("unread", c.getLongValue("unread") + 1);
    }

    JSONObject conversationGets(JSONObject p) {
        long me = me(), last = p.getLongValue("lastTime");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : conversations.values()) {
            if (c.getLongValue("fid") == me && c.getLongValue("utime") >= last) out.add(c);
        }
        out.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("utime")).reversed());
        return ok(out);
    }

    JSONObject setRead(JSONObject p) {
        JSONObject c = conversations.get(me() + "/" + p.getIntValue("type") + "/" + p.getLongValue("tid"));
        if (c != null) c.putAll(Map.of("unread", 0, "assigner", false));
        return ok(null);
    }

    // ---- groups ----

    JSONObject groupView(JSONObject g) {
        JSONObject v = copy(g);
        v.put("num", memberIds(g.getLongValue("idx")).size());
        return v;
    }

    JSONObject groupGets(JSONObject p) {
        me();
        JSONArray a = new JSONArray();
        for (long id : ids(p.getString("ids"))) if (groups.containsKey(id)) a.add(groupView(groups.get(id)));
        return ok(a);
    }

    /** type 1: the user's own groups; other types: every group of that type (hot groups...). */
    JSONObject groupList(JSONObject p) {
        long me = me();
        int type = p.getIntValue("type");
        JSONArray a = new JSONArray();
        for (JSONObject g : groups.values()) {
            if (g.getIntValue("type") != type) continue;
            if (type == 1 && !memberIds(g.getLongValue("idx")).contains(me)) continue;
            a.add(groupView(g));
        }
        return ok(a);
    }

    void addMember(long gid, long uid, int flag) {
        members.add(row("gid", gid, "uid", uid, "nickName", nick(uid), "avatar", info(uid).getString("avatar"), "lv",
                users.get(uid).getIntValue("lv"), "flag", flag, "block", 0, "status", 0, "top", 0, "ctime", now(),
                "utime", now()));
    }

    JSONObject groupCreate(JSONObject p) {
        long me = me();
        Set<Long> picked = new LinkedHashSet<>();
        for (long id : ids(p.getString("uids"))) if (id != me && users.containsKey(id)) picked.add(id);
        if (picked.size() < 2) return err(1, "至少选择两位好友");
        String name = p.getString("name");
        if (name == null || name.isEmpty()) {
            List<String> names = new ArrayList<>();
            names.add(nick(me));
            for (long id : picked) if (names.size() < 3) names.add(nick(id));
            name = String.join("、", names);
        }
        JSONObject g = row("cid", me, "name", name, "status", 0, "black", 0, "info",
                p.getString("info") == null ? "" : p.getString("info"), "avatar", "", "max_num", 200, "type",
                p.containsKey("type") ? p.getIntValue("type") : 1, "ctime", now(), "utime", now());
        g.put("sid", String.valueOf(g.getLongValue("idx")));
        groups.put(g.getLongValue("idx"), g);
        addMember(g.getLongValue("idx"), me, 1);
        for (long id : picked) addMember(g.getLongValue("idx"), id, 0);
        JSONObject m = ChatRelay.message(me, g.getLongValue("idx"), 2, 9);
        m.put("isGroup", 1);
        m.put("content", nick(me) + " 创建了群聊");
        relayMessage(m, true);
        return ok("群聊创建成功", groupView(g));
    }

    JSONObject memberGets(JSONObject p) {
        me();
        long gid = p.getLongValue("gid"), since = p.getLongValue("utime");
        JSONArray a = new JSONArray();
        for (JSONObject m : members) if (m.getLongValue("gid") == gid && m.getLongValue("utime") >= since) a.add(m);
        return ok(a);
    }

    // ---- gifts, score, coins, orders ----

    JSONObject giftSend(JSONObject p) {
        long me = me(), tid = p.getLongValue("tid"), group = p.getLongValue("group");
        JSONObject gift = gifts.get(p.getLongValue("gid"));
        int number = p.getIntValue("number");
        if (gift == null) return err(1, "礼物不存在");
        if (!users.containsKey(tid)) return err(1, "用户不存在");
        if (number < 1) return err(1, "请选择礼物数量");
        long cost = gift.getLongValue("price") * number;
        if (prop(me).getLongValue("coins") < cost) return err(1, "神秘币不足,请先充值");
        add(me, "coins", -cost);
        add(tid, "charm", gift.getLongValue("charm") * number);
        JSONObject log = row("fid", me, "gid", gift.getLongValue("idx"), "tid", tid, "group", group, "number", number,
                "time", now(), "gift", gift, "nickName", nick(me), "showed", "0");
        giftLogs.add(log);
        boolean inGroup = group > 0 && groups.containsKey(group);
        JSONObject m = ChatRelay.message(me, inGroup ? group : tid, 2, 5);
        m.put("isGroup", inGroup ? 1 : 0);
        m.put("content", JSON.toJSONString(log, SerializerFeature.DisableCircularReferenceDetect));
        relayMessage(m, true);
        card(tid, 6, 0, "收到礼物", nick(me) + " 送给你 " + gift.getString("name") + " x" + number, "魅力值 +" + gift.getLongValue("charm") * number);
        JSONObject pop = ChatRelay.message(SYSTEM_USER, 0, 110, 0);
        JSONObject text = new JSONObject();
        text.put("fid", me);
        text.put("tid", tid);
        text.put("nickName", nick(me));
        text.put("avatar", info(me).getString("avatar"));
        text.put("content", nick(me) + " 送给 " + nick(tid) + " " + gift.getString("name") + " x" + number);
        pop.put("content", text.toJSONString());
        if (relay != null) relay.sendToOnline(pop);
        return ok("赠送成功", log);
    }

    JSONObject giftLogs(JSONObject p) {
        long me = me();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject l : giftLogs) if (l.getLongValue("tid") == me) mine.add(0, l);
        return ok(page(mine, p.getIntValue("page")));
    }

    JSONObject rankList(String field) {
        me();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject u : users.values()) if (u.getJSONObject("property").getLongValue(field) > 0) all.add(u);
        all.sort(Comparator.comparingLong((JSONObject u) -> u.getJSONObject("property").getLongValue(field)).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject u : all.subList(0, Math.min(50, all.size()))) {
            long id = u.getLongValue("idx");
            JSONObject row = new JSONObject();
            row.put("idx", id);
            row.put("avatar", info(id).getString("avatar"));
            row.put("nickName", nick(id));
            row.put("sex", info(id).getIntValue("sex"));
            row.put(field, prop(id).getLongValue(field));
            row.put("rank_" + field, rank(field, id));
            a.add(row);
        }
        return ok(a);
    }

    JSONObject nextTime(long uid) {
        JSONObject d = new JSONObject();
        d.put("next_time", adNext.getOrDefault(uid, 0L));
        return d;
    }

    /** An ad watched to the end: position 3 (reward video) gives 10, others 5; then one minute until the next. */
    JSONObject adGet(JSONObject p) {
        long me = me();
        if (now() < adNext.getOrDefault(me, 0L)) return reply(1, "还没到时间,请稍后再来", nextTime(me));
        int reward = p.getIntValue("position") == 3 ? 10 : 5;
        add(me, "score", reward);
        adNext.put(me, now() + 60);
        return ok("获得" + reward + "神秘值", nextTime(me));
    }

    JSONObject coinsToScore(JSONObject p) {
        long me = me(), num = p.getLongValue("num");
        if (num < 1) return err(1, "请输入正确的数量");
        if (prop(me).getLongValue("coins") < num) return err(1, "神秘币不足");
        add(me, "coins", -num);
        add(me, "score", num * 2);
        return ok("兑换成功,获得" + num * 2 + "神秘值", prop(me));
    }

    JSONObject scoreToCoins(JSONObject p) {
        long me = me(), num = p.getLongValue("num");
        DayOfWeek day = today().getDayOfWeek();
        if (day != DayOfWeek.FRIDAY && day != DayOfWeek.SATURDAY) return err(1, "神秘值兑换神秘币仅限周五六开放");
        if (num < 1) return err(1, "请输入正确的数量");
        if (prop(me).getLongValue("score") < num * 3) return err(1, "神秘值不足");
        add(me, "score", -num * 3);
        add(me, "coins", num);
        return ok("兑换成功,获得" + num + "神秘币", prop(me));
    }

    JSONObject orderAdd(JSONObject p) {
        long me = me();
        JSONObject product = products.get(p.getLongValue("pid"));
        if (product == null) return err(1, "商品不存在");
        int num = Math.max(1, p.getIntValue("num"));
        String id = "SO" + now() + nextId();
        JSONObject order = row("orderId", id, "uid", me, "pid", product.getLongValue("idx"), "num", num, "price",
                product.getIntValue("price") * num, "property", product.getLongValue("property") * num, "status", 0,
                "ctime", now());
        orders.put(id, order);
        JSONObject d = new JSONObject();
        d.put("orderId", id);
        return ok("订单已创建", d);
    }

    JSONObject alipayOrder(JSONObject p) {
        JSONObject order = orders.get(p.getString("orderId"));
        if (order == null || order.getLongValue("uid") != me()) return err(1, "订单不存在");
        if (order.getIntValue("status") == 1) return err(1, "订单已支付");
        // The order string here carries no sign, sign_type, timestamp or version parameters, and
        // its app_id is not one Alipay has issued. Alipay's app payment requires a signed order
        // string from a registered app, so the real gateway would reject this one. The order is
        // only marked paid and credited through payOrder.
        String info = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "{\"out_trade_no\":\"" + order.getString("orderId") + "\",\"total_amount\":\"" + order.getIntValue("price")
                + ".00\",\"subject\":\"" + order.getLongValue("property") + "神秘币\"}";
        JSONObject d = new JSONObject();
        d.put("orderInfo", info);
        return ok(d);
    }

    synchronized boolean payOrder(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null || order.getIntValue("status") != 0 || !users.containsKey(order.getLongValue("uid"))) return false;
        order.put("status", 1);
        add(order.getLongValue("uid"), "coins", order.getLongValue("property"));
        return true;
    }

    // ---- bonuses (red packets) ----

    /** Splits total into count random parts of at least 1. */
    List<Integer> split(int total, int count) {
        List<Integer> parts = new ArrayList<>();
        int left = total;
        for (int i = count; i > 1; i--) {
            int max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            int part = 1 + random.nextInt(max);
            parts.add(part);
            left -= part;
        }
        parts.add(left);
        return parts;
    }

    JSONObject newBonus(long me, long tid, int type, int total, int count, String title) {
        add(me, "score", -total);
        JSONObject b = row("fid", me, "tid", tid, "title", title == null || title.isEmpty() ? "恭喜发财,大吉大利!" : title,
                "total", total, "count", count, "residue", count, "type", type, "read", 0, "ctime", now());
        bonuses.put(b.getLongValue("idx"), b);
        bonusParts.put(b.getLongValue("idx"), split(total, count));
        return b;
    }

    JSONObject bonusSend(JSONObject p) {
        long me = me(), tid = p.getLongValue("tid");
        int total = p.getIntValue("total"), count = p.getIntValue("number"), type = p.getIntValue("type");
        boolean group = type == 2;
        if (group ? !groups.containsKey(tid) : !users.containsKey(tid)) return err(1, "发送对象不存在");
        if (count < 1 || total < count) return err(1, "每个红包至少1神秘值");
        if (prop(me).getLongValue("score") < total) return err(1, "神秘值不足");
        JSONObject b = newBonus(me, tid, type, total, count, p.getString("title"));
        JSONObject m = ChatRelay.message(me, tid, 2, 2);
        m.put("isGroup", group ? 1 : 0);
        m.put("content", b.toJSONString());
        relayMessage(m, true);
        return ok("红包已发出", b);
    }

    JSONObject bonusRob(JSONObject p) {
        long me = me(), bid = p.getLongValue("bid");
        JSONObject b = bonuses.get(bid);
        if (b == null) return err(1, "红包不存在");
        for (JSONObject item : bonusItems) {
            if (item.getLongValue("bid") == bid && item.getLongValue("getter") == me) return ok("你已经领过这个红包了", item);
        }
        int type = b.getIntValue("type");
        if (type == 1 && b.getLongValue("tid") != me) return err(1, "这个红包是发给对方的");
        if (type == 2 && !memberIds(b.getLongValue("tid")).contains(me)) return err(1, "你不是该群成员");
        List<Integer> parts = bonusParts.get(bid);
        if (parts.isEmpty()) return err(1, "红包已经被抢完了");
        int score = parts.remove(0);
        add(me, "score", score);
        b.put("residue", parts.size());
        JSONObject item = row("bid", bid, "getter", me, "score", score, "time", now());
        bonusItems.add(item);
        return ok("抢到" + score + "神秘值", item);
    }

    JSONObject bonusDetail(JSONObject p) {
        me();
        long bid = p.getLongValue("bid");
        JSONObject b = bonuses.get(bid);
        if (b == null) return err(1, "红包不存在");
        JSONArray items = new JSONArray();
        for (JSONObject item : bonusItems) if (item.getLongValue("bid") == bid) items.add(item);
        JSONObject d = new JSONObject();
        d.put("bonus", b);
        d.put("items", items);
        return ok(d);
    }

    // ---- subjects (posts), comments, praises ----

    JSONObject subjectView(JSONObject s) {
        JSONObject v = copy(s);
        long idx = s.getLongValue("idx");
        v.put("praise", praiseCount("s", idx));
        v.put("praised", current != null && praises.contains(current + "/s/" + idx) ? 1 : 0);
        int n = 0;
        for (JSONObject c : comments.values()) if (c.getLongValue("pid") == idx) n++;
        v.put("commentCount", n);
        return v;
    }

    int praiseCount(String kind, long idx) {
        int n = 0;
        for (String k : praises) if (k.endsWith("/" + kind + "/" + idx)) n++;
        return n;
    }

    JSONObject subjectSend(JSONObject p) {
        long me = me();
        String content = p.getString("content") == null ? "" : p.getString("content");
        String images = p.getString("images") == null ? "null" : p.getString("images");
        String sound = p.getString("sound") == null ? "null" : p.getString("sound");
        String bonus = p.getString("bonus") == null ? "null" : p.getString("bonus");
        if (content.isEmpty() && "null".equals(images) && "null".equals(sound)) return err(1, "说点什么吧");
        JSONObject asked = JSON.parseObject(bonus);
        if (asked != null && asked.getIntValue("total") > 0) {
            int total = asked.getIntValue("total"), count = Math.max(1, asked.getIntValue("count"));
            if (total < count) return err(1, "每个红包至少1神秘值");
            if (prop(me).getLongValue("score") < total) return err(1, "神秘值不足");
            bonus = newBonus(me, 0, 3, total, count, asked.getString("title")).toJSONString();
        }
        JSONObject s = row("fid", me, "content", content, "images", images, "sound", sound, "bonus", bonus,
                "ctime", now());
        subjects.put(s.getLongValue("idx"), s);
        return ok("发布成功", subjectView(s));
    }

    JSONObject subjectGet(JSONObject p) {
        me();
        JSONObject s = subjects.get(p.getLongValue("idx"));
        return s == null ? err(1, "帖子不存在或已删除") : ok(subjectView(s));
    }

    List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** The feed, newest first, by page (0 and 1 are the first); with lastIdx only the posts older than it. */
    JSONObject subjectFeed(JSONObject p) {
        me();
        long lastIdx = p.getLongValue("lastIdx");
        List<JSONObject> all = newestFirst(new ArrayList<>(subjects.values()));
        if (lastIdx > 0) all.removeIf(s -> s.getLongValue("idx") >= lastIdx);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : page(all, p.getIntValue("page"))) out.add(subjectView(s));
        return ok(out);
    }

    JSONObject subjectsBy(long uid, JSONObject p) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject s : subjects.values()) if (s.getLongValue("fid") == uid) all.add(0, subjectView(s));
        return ok(page(all, p.getIntValue("page")));
    }

    JSONObject subjectsCommented(JSONObject p) {
        long me = me();
        Set<Long> ids = new LinkedHashSet<>();
        for (JSONObject c : newestFirst(new ArrayList<>(comments.values()))) {
            if (c.getLongValue("fid") == me && subjects.containsKey(c.getLongValue("pid"))) ids.add(c.getLongValue("pid"));
        }
        List<JSONObject> all = new ArrayList<>();
        for (long id : ids) all.add(subjectView(subjects.get(id)));
        return ok(page(all, p.getIntValue("page")));
    }

    /** Praise or un-praise a subject ("s") or comment ("c"); data.praised is the new count. */
    JSONObject praise(String kind, long idx, Map<Long, JSONObject> rows) {
        long me = me();
        if (!rows.containsKey(idx)) return err(1, "内容不存在");
        String k = me + "/" + kind + "/" + idx;
        boolean on = praises.add(k);
        if (!on) praises.remove(k);
        JSONObject d = new JSONObject();
        d.put("praised", praiseCount(kind, idx));
        d.put("isPraised", on ? 1 : 0);
        return ok(on ? "点赞成功" : "已取消点赞", d);
    }

    JSONObject commentView(JSONObject c) {
        JSONObject v = copy(c);
        long idx = c.getLongValue("idx");
        int replies = 0;
        for (JSONObject x : comments.values()) if (x.getLongValue("rid") == idx) replies++;
        v.put("replyCount", replies);
        v.put("praise", praiseCount("c", idx));
        v.put("praised", current != null && praises.contains(current + "/c/" + idx) ? 1 : 0);
        return v;
    }

    JSONObject comment(JSONObject p) {
        long me = me(), pid = p.getLongValue("pid"), rid = p.getLongValue("rid");
        String content = p.getString("content");
        if (!subjects.containsKey(pid)) return err(1, "帖子不存在或已删除");
        if (content == null || content.trim().isEmpty()) return err(1, "说点什么吧");
        long assigner = ids(p.getString("assigner")).isEmpty() ? 0 : ids(p.getString("assigner")).get(0);
        if (rid > 0) {
            JSONObject parent = comments.get(rid);
            if (parent == null) return err(1, "评论不存在");
            if (assigner == 0) assigner = parent.getLongValue("fid");
            if (parent.getLongValue("rid") > 0) rid = parent.getLongValue("rid");
        }
        JSONObject c = row("pid", pid, "rid", rid, "fid", me, "assigner", assigner, "content", content, "ctime", now());
        comments.put(c.getLongValue("idx"), c);
        long owner = subjects.get(pid).getLongValue("fid");
        if (owner != me) card(owner, 7, pid, "新的评论", nick(me) + ": " + content, subjects.get(pid).getString("content"));
        return ok("评论成功", commentView(c));
    }

    /** Top-level comments of a subject (rid 0), or the replies of one comment, oldest first: pages 1 to page, as the app shows them. */
    JSONObject commentList(long pid, long rid, JSONObject p) {
        me();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : comments.values()) {
            if (rid > 0 ? c.getLongValue("rid") == rid : c.getLongValue("pid") == pid && c.getLongValue("rid") == 0) {
                all.add(commentView(c));
            }
        }
        return ok(all.subList(0, Math.min(all.size(), Math.max(p.getIntValue("page"), 1) * PAGE)));
    }

    JSONObject commentGet(JSONObject p) {
        me();
        JSONObject c = comments.get(p.getLongValue("idx"));
        return c == null ? err(1, "评论不存在或已删除") : ok(commentView(c));
    }

    JSONObject commentDelete(JSONObject p) {
        long me = me();
        JSONObject c = comments.get(p.getLongValue("idx"));
        if (c == null) return err(1, "评论不存在或已删除");
        JSONObject s = subjects.get(c.getLongValue("pid"));
        boolean admin = p.getIntValue("admin") == 1 && users.get(me).getBooleanValue("admin");
        if (c.getLongValue("fid") != me && (s == null || s.getLongValue("fid") != me) && !admin) return err(1, "没有权限删除");
        long idx = c.getLongValue("idx");
        comments.values().removeIf(x -> x.getLongValue("idx") == idx || x.getLongValue("rid") == idx);
        return ok("删除成功", null);
    }

    // ---- misc ----

    JSONObject feedback(JSONObject p) {
        long me = me();
        String detail = p.getString("detail");
        if (detail == null || detail.trim().isEmpty()) return err(1, "请填写内容");
        reports.add(row("fid", me, "tid", p.getLongValue("tid"), "type", p.getIntValue("type"), "ctype",
                p.getIntValue("ctype"), "detail", detail, "file", p.get("file"), "ctime", now()));
        return ok("提交成功,感谢你的反馈", null);
    }

    JSONObject inviteInfo() {
        long me = me();
        JSONArray invited = new JSONArray();
        for (JSONObject i : invites.values()) {
            long uid = i.getLongValue("uid");
            if (i.getLongValue("invitedBy") == me && users.containsKey(uid)) {
                JSONObject row = copy(info(uid));
                row.put("time", i.getLongValue("time"));
                invited.add(row);
            }
        }
        JSONObject d = new JSONObject();
        d.put("invite", invites.get(me));
        d.put("users", invited);
        return ok(d);
    }

    JSONObject inviteInput(JSONObject p) {
        long me = me();
        String code = p.getString("code") == null ? "" : p.getString("code").trim();
        JSONObject mine = invites.get(me);
        if (mine.getLongValue("invitedBy") != 0) return err(1, "你已经填写过邀请码了");
        for (JSONObject i : invites.values()) {
            if (i.getString("code").equalsIgnoreCase(code)) {
                long inviter = i.getLongValue("uid");
                if (inviter == me) return err(1, "不能填写自己的邀请码");
                mine.put("invitedBy", inviter);
                mine.put("time", now());
                add(inviter, "score", 20);
                add(me, "score", 10);
                return ok("填写成功,获得10神秘值", null);
            }
        }
        return err(1, "邀请码不存在");
    }

    JSONObject adminGets() {
        me();
        JSONArray a = new JSONArray();
        for (JSONObject u : users.values()) {
            if (u.getBooleanValue("admin")) {
                JSONObject row = new JSONObject();
                row.put("id", u.getLongValue("idx"));
                a.add(row);
            }
        }
        return ok(a);
    }

    JSONObject rtcSign() {
        long me = me();
        JSONObject d = new JSONObject();
        // This sign is just Base64 of plain text. A TRTC UserSig is a token signed with the
        // application's secret key, so Tencent's RTC service would refuse this value.
        d.put("sign", Base64.getEncoder().encodeToString(("stand-in-sig:" + me + ":" + now()).getBytes(StandardCharsets.UTF_8)));
        return ok(d);
    }

    /** A voice room is opened by its owner (rid = own uid) and may then be joined by others. */
    JSONObject roomJoin(JSONObject p) {
        long me = me(), rid = p.getLongValue("rid");
        if (rid != me && !rooms.containsKey(rid)) return err(1, "通话已结束");
        rooms.computeIfAbsent(rid, k -> new LinkedHashSet<>()).add(me);
        JSONObject d = new JSONObject();
        d.put("rid", rid);
        d.put("users", new ArrayList<>(rooms.get(rid)));
        return ok(d);
    }

    JSONObject cosSignature() {
        me();
        JSONObject creds = new JSONObject();
        // These credentials are random strings. Tencent Cloud COS accepts only temporary keys
        // issued by its STS service, so no real COS request made with them would be authorized.
        creds.put("tmpSecretId", "stand-in-" + randomKey());
        creds.put("tmpSecretKey", randomKey() + randomKey());
        creds.put("sessionToken", UUID.randomUUID().toString());
        JSONObject d = new JSONObject();
        d.put("credentials", creds);
        d.put("startTime", now());
        d.put("expiredTime", now() + 1800);
        return ok(d);
    }

    // ---- file store ----

    synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- test accessors ----

    synchronized Object answer(String op, Object[] a) {
        current = null;
        switch (op) {
            case "lastSmsCode": return smsCodes.get((String) a[0]);
            case "userId": {
                Long id = byPhone((String) a[0]);
                return id == null ? 0L : id;
            }
            case "user": return users.containsKey((Long) a[0]) ? view((Long) a[0]).toJSONString() : null;
            case "createUser": {
                String phone = (String) a[0];
                if (byPhone(phone) != null) throw new IllegalArgumentException("phone already registered: " + phone);
                long id = newUser(++userSeq, phone, (String) a[2]).getLongValue("idx");
                if (a[1] != null) {
                    passwords.put(id, (String) a[1]);
                    users.get(id).getJSONObject("setting").put("password", 1);
                }
                return id;
            }
            case "payOrder": return payOrder((String) a[0]);
            case "setTime":
                fixedTime = (Long) a[0];
                return null;
            case "setVersion":
                lastVersion = (String) a[0];
                forceUpdate = (Integer) a[1];
                return null;
            case "dump": return JSON.toJSONString(table((String) a[0]), SerializerFeature.DisableCircularReferenceDetect);
            default: throw new IllegalArgumentException(op);
        }
    }

    Object table(String name) {
        switch (name) {
            case "users": return users.values();
            case "relations": return relations;
            case "applies": return applies;
            case "groups": return groups.values();
            case "members": return members;
            case "conversations": return conversations.values();
            case "messages": return messages.values();
            case "offline": return offline;
            case "gifts": return gifts.values();
            case "giftLogs": return giftLogs;
            case "products": return products.values();
            case "orders": return orders.values();
            case "bonuses": return bonuses.values();
            case "bonusItems": return bonusItems;
            case "subjects": return subjects.values();
            case "comments": return comments.values();
            case "reports": return reports;
            case "invites": return invites.values();
            case "rooms": return rooms;
            case "files": return files.keySet();
            default: throw new IllegalArgumentException(name);
        }
    }
}
