package com.valbenix.norbezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import base.util.ViewUtil;
import chat.service.FloatPopManager;
import chat.service.ChatSocketManager;
import chat.service.HttpClient;
import chat.service.UserManager;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.root.LaunchActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import stub.server.StandInServer;

/**
 * Base of the job tests: the app runs under Robolectric against the stand-in server (stubs/stub/server), one per JVM.
 * The app keeps its services in static singletons; they are dropped after each test so that the next test's
 * DKApplication starts them afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        StandInServer.start();
    }

    /** The screens the test started (the system destroys those the app finishes). */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** A phone number no other test has used: 11 digits, as the login screen requires. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Runs what the app posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main thread, until the app's background work (HTTP, UDP, files) makes cond true. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until the app's requests, and the work and requests their answers start, are done. Quiet twice in a row:
     * a pool thread that has just taken a request from the queue does not count as active yet.
     */
    protected static void settle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpClient.executor;
        long[] quietAt = {-1};
        waitFor("the app's requests", () -> {
            long done = requests.getCompletedTaskCount();
            boolean quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            boolean settled = quiet && quietAt[0] == done;
            quietAt[0] = quiet ? done : -1;
            return settled;
        });
    }

    /** Starts an activity as the system would for a plain start. */
    protected static <T extends Activity> T start(Class<T> cls) {
        return opened(Robolectric.buildActivity(cls)).setup().get();
    }

    /** Creates the activity that {@code from} started last (the app starts screens with startActivityForResult). */
    protected static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
            return opened(Robolectric.buildActivity(cls, intent[0])).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A screen comes to the front again, as when the screen over it closes. */
    protected static void resume(Activity activity) {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get() == activity) {
                screen.pause().resume();
            }
        }
    }

    /** The system destroys a screen that the app finished. */
    protected static void destroy(Activity activity) {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get() == activity) {
                screen.close();
            }
        }
    }

    /** The phone is turned: the system destroys the screen and makes it anew; returns the new one. */
    protected static Activity turn(Activity activity) {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get() == activity) {
                return screen.recreate().get();
            }
        }
        throw new AssertionError("not a screen the test started: " + activity);
    }

    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        SCREENS.add(controller);
        return controller;
    }

    /** The texts the user sees on the screen, one a line (dialogs and HUDs are windows of their own: see shown()). */
    protected static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Types into an EditText of the screen. */
    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        assertNotNull(edit);
        edit.setText(text);
    }

    /** Clicks a view of the screen. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** A user the server knows, with this password. */
    protected static long createUser(String phone, String password, String nickName) {
        return StandInServer.createUser(phone, ViewUtil.hashPassword(password), nickName);
    }

    /** Opens the app past the consent panel and the key exchange, and returns the login screen. */
    protected static LoginActivity openLogin() {
        ViewUtil.getEditor().putBoolean("EverReadPrivacy", true).commit();
        app.chat.ui.AesUtil.cachedKey = null; // a request still running from the test before may have cached its key
        LaunchActivity launch = start(LaunchActivity.class);
        return (LoginActivity) next(launch);
    }

    /** Logs in through the login screen with phone and password and returns the main screen with its tabs. */
    protected static MainActivity login(String phone, String password) {
        LoginActivity login = openLogin();
        waitFor("the request key", () -> login.findViewById(R.id.loginButton).isEnabled() && ViewUtil.getPreferences().getString("kasdfjskldfwpeqo", null) != null);
        type(login, R.id.phoneEdit, phone);
        type(login, R.id.passwordEdit, password);
        click(login, R.id.loginButton);
        // the login screen closes after the login-success event: a main screen started before it would build its tabs twice
        waitFor("login", () -> ViewUtil.isLoggedIn() && login.isFinishing());
        MainActivity main = start(MainActivity.class);
        waitFor("the main tabs", () -> main.fragments != null);
        return main;
    }

    /** The app's process ends and starts again: its singletons go, its stored files and preferences stay. */
    protected static void restartApp() {
        endApp();
        DKApplication.getInstance().onCreate();
    }

    /** The phone passes to another user: the app starts afresh and the user before logs out. */
    protected static void switchUser() {
        restartApp();
        UserManager.getInstance().logout();
    }

    /** Drops the app's singletons so the next test starts like a new process (the server keeps its state). */
    @After
    public void resetApp() {
        endApp();
    }

    /** Ends the app as its process would end: nothing it started runs on into what follows. */
    private static void endApp() {
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get().isFinishing()) {
                screen.close();
            }
        }
        SCREENS.clear();
        ChatSocketManager socketManager = ChatSocketManager.instance;
        if (socketManager != null && socketManager.receiveThread != null) {
            socketManager.receiveThread.stopped = true;
            socketManager.socket.close();
            waitFor("the socket's thread", () -> !socketManager.receiveThread.isAlive());
            socketManager.unackedMessages.clear(); // ends the resends
        }
        settle(); // requests still running, and those their answers start, answer into this test, not into the next one
        if (UserManager.instance != null && UserManager.instance.heartbeatTimer != null) {
            UserManager.instance.heartbeatTimer.cancel();
        }
        if (FloatPopManager.timer != null) {
            FloatPopManager.timer.cancel();
            FloatPopManager.timer = null;
        }
        if (chat.service.DatabaseHelper.instance != null) {
            chat.service.DatabaseHelper.instance.close();
        }
        for (Class<?> cls : new Class<?>[]{UserManager.class, chat.service.DatabaseHelper.class,
                app.chat.ui.EventBus.class, ChatSocketManager.class, chat.service.MessageManager.class,
                chat.service.ConversationManager.class, chat.service.GroupManager.class, chat.service.RelationManager.class,
                chat.service.SubjectController.class, chat.service.AppConfig.class, chat.service.VersionManager.class,
                chat.service.ActivityNavigator.class, FloatPopManager.class, chat.service.LabelCatalog.class}) {
            ReflectionHelpers.setStaticField(cls, "instance", null);
        }
        app.chat.ui.AesUtil.cachedKey = null;
        chat.service.ActivityNavigator.activityStack = null;
        // the picture selector drops an album opened within 800 ms (real time) of the last one as a double tap
        ReflectionHelpers.setStaticField(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", 0L);
    }
}
