package chat.service;

import com.alibaba.fastjson.JSONArray;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds shared float-pop state in static fields; each new instance replaces the pending queue.
 */
public class ChatSession {
    public static JSONArray pendingFloatPops;
    public static ChatSession instance;
    public static Timer timer;
    public static TimerTask timerTask;
    public ChatSession() {
        pendingFloatPops = new JSONArray();
    }
}
