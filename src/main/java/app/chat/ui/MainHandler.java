/*
 * Holds a static instance slot and a Handler bound to the looper of the thread that constructs it.
 */
package app.chat.ui;

import android.os.Handler;

public class MainHandler {
    public static MainHandler instance;
    public final Handler handler = new Handler();
}
