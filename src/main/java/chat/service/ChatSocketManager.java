/*
 * Sends chat messages as UDP datagrams to the server host on port 9999, and receives them on a
 * ReceiveThread that decrypts and parses each one before calling dispatch. Outgoing messages that
 * expect a reply wait in unackedMessages. sendAsync writes on a new thread and then calls
 * retrySend, which waits 2 to the power of the send count in seconds and resends while the message
 * is still listed. dispatch acknowledges incoming packets and matches replies to the sent message.
 * Dropping that message from the list is what stops further retries. Other message types fan out
 * to listeners and the EventBus.
 */
package chat.service;

import android.os.Handler;
import android.os.Looper;

import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKResponse;

import base.util.ViewUtil;
import app.chat.ui.AesUtil;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import com.alibaba.fastjson.JSON;
import d.i.a.callback.MessageListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDP chat transport. It sends messages, keeps those waiting for an ack in unackedMessages until one
 * arrives or retries run out, and sends received messages to listeners.
 */
public class ChatSocketManager {
    /**
     * Shared by the sender threads, the ack path in dispatch and the receive loop.
     */
    public DatagramSocket socket;
    public ReceiveThread receiveThread;
    /**
     * Created on the first addListener call as a copy-on-write list, so sender, receiver and retry
     * threads can iterate it while another thread adds to it.
     */
    public List<MessageListener> listeners;
    /**
     * Only messages whose needWaitBack is true are added. Membership here is what a pending retry
     * checks before it resends.
     */
    public CopyOnWriteArrayList<DKMessage> unackedMessages;

    public static ChatSocketManager instance;


    public static ChatSocketManager getInstance() {
        if (instance == null) {
            instance = new ChatSocketManager();
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // A listener that is already present is not added twice, so registering it again causes no
        // duplicate callbacks.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Scans only the messages still awaiting a reply, and returns the first whose uuid has the
     * same text, or null.
     */
    public DKMessage findMessageByUuid(String uuid) {
        for (DKMessage message : unackedMessages) {
            if (message.getUuid().contentEquals(uuid)) {
                return message;
            }
        }

        return null;
    }

    public void dispatch(DKMessage message) {
        // Every incoming packet other than a server reply is acknowledged, when ViewUtil allows
        // it, by a packet whose extra carries the received uuid. A failed ack send is only
        // printed, and handling continues.
        if (message.getType() != DKMessage.Type.BackMessageForClient && ViewUtil.shouldSendAck()) {
            DKMessage ack = new DKMessage(0, UserManager.getInstance().getUserId(), DKMessage.Type.DKPacketTypeBackMessageForServer, 0);
            ack.setExtra(message.getUuid());
            byte[] ackData = ack.toBytes();
            InetSocketAddress socketAddress = new InetSocketAddress(ViewUtil.getServerHost(), 9999);
            try {
                DatagramPacket packet = new DatagramPacket(ackData, ackData.length, socketAddress);
                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (message.getType() == DKMessage.Type.BackMessageForClient) {
            //ack
            final DKMessage originMessage = findMessageByUuid(message.getExtra());
            DKMessage sentMessage = originMessage;
            if (sentMessage == null) {
                sentMessage = DatabaseHelper.getInstance().findMessageByUuid(message.getExtra());
            }
            if (listeners.size() > 0) {
                // The reply content is itself a JSON response; it is parsed once and given to
                // every listener.
                DKResponse response = JSON.parseObject(message.getContent(), DKResponse.class);
                for (MessageListener listener : listeners) {
                    listener.onResponse(sentMessage, message, response);
                }
            }

            // Removing the message here makes the retry already scheduled by retrySend return
            // without resending.
            DKMessage savedMessage = sentMessage == null ? null : findMessageByUuid(sentMessage.getUuid());
            if (savedMessage != null) {
                unackedMessages.remove(savedMessage);
            }
        }

        if (message.getType() == DKMessage.Type.MessageReceived) {
            // A received message whose uuid is already stored is ignored, so repeats reach neither
            // listeners nor the EventBus.
            if (DatabaseHelper.getInstance().findMessageByUuid(message.getUuid()) != null) {
                return;
            }
            for (MessageListener listener : listeners) {
                listener.onNewMessage(message);
            }

            EventBus.getInstance().dispatch(new Event("DKReceivedNewChatMessages", message));
        }

        if (message.getType() == DKMessage.Type.MessageRevoke) {
            for (MessageListener listener : listeners) {
                listener.onMessageUpdate(message);
            }

            EventBus.getInstance().dispatch(new Event("DKReceivedUpdateChatMessages", message));
        }

        // Type 7 raises the friend-apply event, 107 (request accepted) the reply event.
        if (message.getType() == DKMessage.Type.NewFriend) {
            // A request already stored (pulled with the offline messages, or sent again) is not
            // raised twice.
            if (DatabaseHelper.getInstance().findMessageByUuid(message.getUuid()) != null) {
                return;
            }
            DatabaseHelper.getInstance().saveMessage(message);
            EventBus.getInstance().dispatch(new Event("DKReceivedNewFriendApplyMessage", message));
        }
        if (message.getType() == DKMessage.Type.NewFriendReply) {
            EventBus.getInstance().dispatch(new Event("DKReceivedNewFriendApplyReplyMessage", message));
        }

        if (message.getType() == DKMessage.Type.AllUserPop) {
            EventBus.getInstance().dispatch(new Event("DKReceivedNewPopFloatKey", message));
        }
    }

    /**
     * Runs on the sender thread, which needs its own Looper for the Handler; Looper.loop blocks
     * the thread until the retry has run.
     */
    public void retrySend(DKMessage message) {
        Looper.prepare();
        // This is the number of seconds before the next attempt: send_times 0 waits 1 s, and
        // send_times 3 waits 8 s.
        long delay = (long) Math.pow(2, message.getSend_times());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends this thread's loop so the thread can finish; any resend runs on a fresh
                // thread started by sendAsync.
                Looper.myLooper().quit();
                // A message no longer in the list was answered, was given up, or never needed a
                // reply, so nothing more is done.
                if (!unackedMessages.contains(message)) return;
                // Starting from 0, a message is sent nine times, with waits of 1, 2, 4 and so on
                // up to 256 s (511 s in all). This branch then marks it failed and tells
                // listeners, with no reply and code 2.
                if (message.getSend_times() >= 8) {
                    unackedMessages.remove(message);
                    message.setSendStatus(DKMessage.SendStatus.SendFailed);
                    DKResponse response = new DKResponse(2, "网络错误,发送超时");
                    for (MessageListener listener : listeners) {
                        listener.onResponse(message, null, response);
                    }
                } else {
                    message.setSend_times(message.getSend_times() + 1);
                    message.setSendStatus(DKMessage.SendStatus.Sending);
                    sendAsync(message);
                }
            }
        }, delay * 1000);
        Looper.loop();
    }

    /**
     * Each send starts a new thread; the retry loop keeps that thread alive until the retry has
     * run.
     */
    public void sendAsync(DKMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (message == null) return;

                // Statuses 2 and 3 stop a resend, so a retry clears status 2 before it sends.
                if (message.getSendStatus() == DKMessage.SendStatus.SendSucceed || message.getSendStatus() == DKMessage.SendStatus.SendFailed) return;
                if (!unackedMessages.contains(message) && message.needWaitBack()) unackedMessages.add(message);
                byte[] data = message.toBytes();
                InetSocketAddress socketAddress = new InetSocketAddress(ViewUtil.getServerHost(), 9999);
                DatagramPacket packet = null;
                try {
                    packet = new DatagramPacket(data, data.length, socketAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (packet == null) {
                    // A failure to create the packet is treated like a failed write and goes
                    // through the same delayed retry.
                    retrySend(message);
                    return;
                }

                try {
                    String text = "start send message \n" + String.valueOf(message);
                    // Status goes 1 before the socket write and 2 after it succeeds, unless a
                    // reply that came back first has already set it.
                    message.setSendStatus(DKMessage.SendStatus.Sending);
                    socket.send(packet);
                    if (message.getSendStatus() == DKMessage.SendStatus.Sending) message.setSendStatus(DKMessage.SendStatus.SendSucceed);
                    text = "send message succeed : " + String.valueOf(message);
                    for (MessageListener listener : listeners) {
                        listener.onMessageSent(message);
                    }

                    // A message that needs no reply gets no retry after a successful write.
                    if (message.needWaitBack()) {
                        retrySend(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a failed write, a message that is not in unackedMessages is dropped
                    // when the retry fires, because the retry checks membership first.
                    retrySend(message);
                }
            }
        }).start();
    }

    public class ReceiveThread extends Thread{
        public DatagramSocket socket;
        public boolean stopped;
        public ChatSocketManager owner;

        public ReceiveThread(DatagramSocket socket, ChatSocketManager chatSocketManager) {
            this.owner = chatSocketManager;
            this.socket = socket;
        }

        @Override
        public void run() {
            super.run();
            // Runs while stopped is false; setting it true stops the loop after the current
            // receive.
            while (!stopped) {
                try {
                    // A fresh 32768-byte buffer is used for each datagram; the socket discards
                    // whatever a longer datagram holds beyond that size.
                    byte[] buf = new byte[32768];
                    DatagramPacket datagramPacket = new DatagramPacket(buf, 32768);
                    socket.receive(datagramPacket);
                    byte[] data = datagramPacket.getData();
                    int dataLen = datagramPacket.getLength();
                    if (dataLen <= 0) {
                        continue;
                    }
                    // The bytes become text in the platform default charset before AES decryption
                    // and JSON parsing.
                    String text = new String(data, 0, dataLen);
                    try {
                        text = AesUtil.decryptString(text, AesUtil.loadKey());
                        String remoteIp = datagramPacket.getAddress().getHostAddress();
                        int remotePort = datagramPacket.getPort();
                        DKMessage message = JSON.parseObject(text, DKMessage.class);
                        // dispatch, and so every listener and EventBus call, runs on this receive
                        // thread.
                        owner.dispatch(message);
                    } catch (Exception e) {
                        // A packet that fails to decrypt or parse is skipped without ending the
                        // loop.
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
