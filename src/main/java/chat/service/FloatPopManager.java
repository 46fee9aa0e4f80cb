/*
 * Queues floating broadcast messages in a static JSONArray and drives their display with one
 * shared daemon Timer that runs FloatPopTask.
 */
package chat.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class FloatPopManager {
    public static JSONArray pendingFloatPops;
    public static FloatPopManager instance;
    public static Timer timer;
    public static TimerTask timerTask;
    public FloatPopManager() {
        // The queue exists only after getInstance has built the instance; building another
        // instance would replace the queue with an empty array.
        pendingFloatPops = new JSONArray();
    }

    public static FloatPopManager getInstance() {
        if (instance == null) {
            instance = new FloatPopManager();
        }
        return instance;
    }

    /**
     * Queues a broadcast; the timer shows one every 13 s, after the 12 s scroll of the one before.
     */
    public void startFloatTimer(JSONObject message) {
        pendingFloatPops.add(message);
        // A timer is started only if none is running, and its first tick fires at once because the
        // delay is 0.
        if (timer == null) {
            timer = new Timer(true);
            timerTask = new FloatPopTask(this);
            timer.schedule(timerTask, 0, 13000);
        }
    }
}
