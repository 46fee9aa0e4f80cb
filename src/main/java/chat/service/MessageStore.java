package chat.service;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds nothing itself: starts the socket's list of messages that wait for an ack empty.
 */
public class MessageStore {
    public static void initializeMessages() {
        ChatSocketManager.getInstance().unackedMessages = new CopyOnWriteArrayList<>();
    }
}
