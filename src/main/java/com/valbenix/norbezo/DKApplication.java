package com.valbenix.norbezo;

import android.app.Application;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Stack;

import app.chat.ui.EventBus;
import app.chat.ui.FileImageLoader;
import app.chat.ui.MainHandler;
import app.chat.ui.PushHelper;
import base.util.ViewUtil;
import chat.service.ActivityNavigator;
import chat.service.ChatSocketManager;
import chat.service.ReconnectEventListener;
import chat.service.MessageStore;
import chat.service.ReconnectHandler;
import chat.service.UserManager;

/**
 * The running application: main-thread handler, activity stack, chat socket with its receive
 * thread and the reconnect listeners are set up here once; SDKs start only after privacy consent.
 */
public class DKApplication extends Application {
    public static DKApplication instance;
    public boolean initialized;
    public boolean sdksStarted;

    public static DKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MainHandler.instance = new MainHandler();
        FileImageLoader.instance = new FileImageLoader();
        ActivityNavigator.activityStack = new Stack<>();

        ChatSocketManager chat = ChatSocketManager.getInstance();
        MessageStore.initializeMessages();
        try {
            chat.socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        chat.receiveThread = chat.new ReceiveThread(chat.socket, chat);
        chat.receiveThread.setDaemon(true);
        chat.receiveThread.start();

        // The reconnect message (type 10) is answered through ReconnectHandler; LaunchActivity asks
        // for a reconnect with DKUserNeedReconnectKey.
        UserManager users = UserManager.getInstance();
        users.connection = chat;
        users.reconnectListener = new ReconnectHandler(users);
        chat.addListener(users.reconnectListener);
        EventBus.getInstance().register("DKUserNeedReconnectKey", new ReconnectEventListener(users));

        if (ViewUtil.getPreferences().getBoolean("EverReadPrivacy", false)) {
            initThirdPartySdks();
        }
    }

    /**
     * Runs at start and again after consent, so it starts the SDKs only once.
     */
    public void initThirdPartySdks() {
        if (sdksStarted) {
            return;
        }
        sdksStarted = true;
        PushHelper.initPush(this);
    }
}
