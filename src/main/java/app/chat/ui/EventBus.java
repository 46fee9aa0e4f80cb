/*
 * Delivers events to listeners registered under a type string. register appends a listener to that
 * type's list. dispatch calls each listener of the event's type in order, synchronously on the
 * caller's thread. One shared instance is reached through getInstance.
 */
package app.chat.ui;

import android.text.TextUtils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    public interface EventListener {  // Event listener callback
        void onEvent(Event event);
    }

    public static volatile EventBus instance = null;

    /**
     * Maps each type to its listeners in registration order; a listener added twice is called
     * twice.
     */
    public Map<String, Vector<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        if (instance == null) {     //Double check locking pattern
            synchronized (EventBus.class) {
                if (instance == null) {     //Check for the second time.
                    // if there is no instance available... create new one
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public static void dispatchByName(String type) {
        getInstance().dispatch(new Event(type));
    }

    public void register(String type, EventListener listener) {
        // Empty or null types are ignored, both here and in dispatch.
        if (TextUtils.isEmpty(type)) return;

        Vector<EventListener> vector = listeners.get(type);
        if (vector == null) {
            vector = new Vector<>();
        }
        vector.add(listener);
        // The list is put back every time so that a newly created one is stored.
        listeners.put(type, vector);
    }

    public void dispatch(Event event) {
        if (TextUtils.isEmpty(event.type)) return;

        Vector<EventListener> vector = listeners.get(event.type);
        if (vector != null) {
            // The size is read on each pass, so a listener registered for this type during
            // dispatch is also called in the same pass.
            for (int i = 0; i < vector.size(); i++) {
                EventListener listener = vector.get(i);
                listener.onEvent(event);
            }
        }
    }
}
