/*
 * Holds the signed-in session: its user id, access token and DKUser, with the id and token also
 * kept in SharedPreferences. onLoginSuccess stores the session, opens the database, starts a
 * 30-second heartbeat that calls reconnect, refreshes relations, connects MessageManager and fires
 * the login event; logout clears that state. fetchUser and fetchUsers fill the local user table
 * from the server, requesting only missing ids unless update is true.
 */
package chat.service;

import android.content.SharedPreferences;

import app.chat.ui.AppUtils;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import d.i.a.callback.MessageListener;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import d.i.a.callback.UserListCallback;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UserManager {
    public static UserManager instance;
    public DKUser currentUser;
    public long userId;
    public String accessToken;
    public Timer heartbeatTimer;
    public ChatSocketManager connection;
    public boolean reconnecting;
    public MessageListener reconnectListener;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public DKUser getUser(long id) {
        return DatabaseHelper.getInstance().findUserWithDetails(id);
    }

    public long getUserId() {
        // A zero userId means not loaded, so each call re-reads the preference until a non-zero id
        // is stored; 0 is also the default when the key is absent.
        if (userId != 0)
            return userId;
        SharedPreferences prefs = base.util.ViewUtil.getPreferences();
        userId = prefs.getLong("DKUserIDKey", 0);
        return userId;
    }

    public DKUser getCurrentUser() {
        if (currentUser != null) {
            return currentUser;
        }
        long id = getUserId();
        currentUser = getUser(id);
        return currentUser;
    }

    public void onLoginSuccess(JSONObject data) {
        SharedPreferences prefs = base.util.ViewUtil.getPreferences();
        accessToken = data.getString("accessToken");
        Object rawId = data.get("id");
        // The raw "id" value is converted by TypeUtils.castToLong rather than read as a long, so it
        // may arrive as any JSON number or string form.
        userId = TypeUtils.castToLong(rawId);

        String uname = data.getString("username");
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the id and token are persisted before the database is
        // opened and the heartbeat starts.
        editor.putString("dk_chat_acccccccc", accessToken);
        editor.putLong("DKUserIDKey", userId);
        editor.putString("DKUserNameKey", uname);
        editor.commit();

        // currentUser is built from the login payload itself, so it holds only what that response
        // carried until fetchMyInfo replaces it.
        currentUser = data.toJavaObject(DKUser.class);
        currentUser.getLv();

        // Message storage is set up and the database opened first, so saveUser writes into the
        // newly opened database.
        MessageStore.initializeMessages();
        DatabaseHelper.getInstance().openDatabase();
        DatabaseHelper.getInstance().saveUser(currentUser);

        startHeartbeat();

        RelationManager relationManager = RelationManager.getInstance();
        // Relations are refreshed from the server with filter 1; the empty callback means only
        // what RelationCallback writes to the database matters here.
        relationManager.fetchRelations(1, true, new ObjectCallback() {
            @Override
            public void onComplete(Object relations, int code, String message) {
            }
        });

        MessageManager.getInstance().connect();
        EventBus.getInstance().dispatch(new Event("DKUserLoginSuccessKey"));

        RequestCallback signCallback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
            }
        };
        JSONObject signParams = new JSONObject();
        // The sign-in request is sent with empty params, and its result is ignored.
        HttpClient.request("property/day/signin", signParams, false, signCallback);
    }

    public void logout() {
        // Resetting userId to 0 makes the next getUserId read preferences, where the id is also
        // reset to 0 below.
        currentUser = null;
        userId = 0L;

        if (heartbeatTimer != null) {
            Timer timer = heartbeatTimer;
            synchronized (timer) {
                heartbeatTimer.cancel();
            }
        }

        // The stored token is overwritten with an empty string rather than removed, and the
        // username key is not touched.
        base.util.ViewUtil.getEditor().putString("dk_chat_acccccccc", "")
                .putLong("DKUserIDKey", 0L)
                .putString("DKTencentRTCSign", "")
                .commit();

        // The signed-in user's database is closed; until the next login opens it again, the
        // helper opens the signed-out user's file.
        DatabaseHelper.getInstance().closeDatabase();
    }

    public void reconnect() {
        // reconnect does nothing while the application reports initialized, when no user id is
        // stored, or while a reconnect is already marked. Otherwise it marks reconnecting,
        // announces it, sends a Reconnect message and connects MessageManager.
        if (DKApplication.getInstance().initialized) {
            return;
        }

        SharedPreferences prefs = base.util.ViewUtil.getPreferences();
        // The id is re-read from preferences and overwrites the field, so after logout has stored
        // 0 the heartbeat stops at the next check.
        userId = prefs.getLong("DKUserIDKey", 0L);
        if (userId == 0L) {
            return;
        }

        if (reconnecting) {
            return;
        }

        reconnecting = true;
        EventBus.dispatchByName("DKUserStartReconnectKey");

        DKMessage msg = new DKMessage(0L, userId, DKMessage.Type.Reconnect, 0);
        // connection must already be set by other code, because this class never assigns it.
        connection.sendAsync(msg);

        MessageManager.getInstance().connect();
    }

    public void startHeartbeat() {
        // The Timer thread is a daemon. schedule with a Date and a period runs the first tick at
        // once and then repeats every 30000 ms with a fixed delay.
        heartbeatTimer = new Timer(true);
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reconnect();
            }
        }, new Date(), 30000L);
    }

    public void fetchMyInfo(UserCallback callback) {
        JSONObject params = new JSONObject();
        HttpClient.request("user/myinfo", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String msg) {
                DKUser user = null;
                // On failure the callback gets null and currentUser keeps its old value; on
                // success the fetched user is saved and replaces it.
                if (code == 0) {
                    JSONObject data = resp.getJSONData();
                    user = data.toJavaObject(DKUser.class);
                    DatabaseHelper.getInstance().saveUser(user);
                    currentUser = user;
                    user.getLv();
                }
                callback.onComplete(user, code, msg);
            }
        });
    }

    public void fetchUser(long id, boolean update, UserCallback callback) {
        // An id of 0 is rejected with code 1 without touching the database or the network.
        if (id == 0) {
            callback.onComplete(null, 1, "miss params");
            return;
        }

        List<Long> list = new ArrayList<>();
        list.add(id);

        fetchUsers(list, update, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> users, int code, String msg) {
                DKUser user = null;
                // A code of 0 with no users, as when the user is already cached and update is
                // false, yields a null user, so a cached hit looks the same as a missing user
                // here.
                if (code == 0) {
                    if (users != null && users.size() > 0) {
                        user = users.get(0);
                    }
                    callback.onComplete(user, code, msg);
                } else {
                    callback.onComplete(null, code, msg);
                }
            }
        });
    }

    public void fetchUsers(List<Long> ids, boolean update, UserListCallback callback) {
        // An empty list is reported as code 0 with a null list rather than as an error.
        if (ids.size() == 0) {
            callback.onComplete(null, 0, "miss params");
            return;
        }

        // ids must be mutable, because it is deduplicated in place; for example, [5, 5, 7] becomes
        // 5 and 7 in HashSet order.
        Set<Long> unique = new HashSet<>(ids);
        ids.clear();
        ids.addAll(unique);

        DatabaseHelper db = DatabaseHelper.getInstance();
        List<DKUser> cached = db.findList(DKUser.class, "");

        List<Long> needFetch = new ArrayList<>();
        for (Long id : ids) {
            // Id 0 is skipped, so a list of only zeros ends as not need update with code 0.
            if (id == 0)
                continue;

            boolean exists = false;
            for (DKUser u : cached) {
                if (u.getIdx() == id) {
                    exists = true;
                    break;
                }
            }
            if (!exists || update) {
                needFetch.add(id);
            }
        }

        if (needFetch.isEmpty()) {
            callback.onComplete(null, 0, "not need update");
            return;
        }

        String joined = AppUtils.joinArray(needFetch.toArray(), ",");
        JSONObject params = new JSONObject();
        params.put("ids", joined);

        HttpClient.request("user/gets", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String msg) {
                List<DKUser> result = null;
                // A missing data object passes the code and message on with a null list. Otherwise
                // the data is parsed even when code is not 0, each user is saved, and the list is
                // returned, or null when the server returned none.
                if (resp == null || resp.getData() == null) {
                    callback.onComplete(null, code, msg);
                    return;
                }

                JSONArray arr = (JSONArray) resp.getData();
                List<DKUser> users = arr.toJavaList(DKUser.class);

                if (users.size() != 0) {
                    for (DKUser u : users) {
                        DatabaseHelper.getInstance().saveUser(u);
                    }
                    result = users;
                }
                callback.onComplete(result, code, msg);
            }
        });
    }
}
