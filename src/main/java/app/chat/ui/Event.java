/*
 * A message carried through EventBus: a type string that selects the listeners, plus an optional
 * chat message or arbitrary data, each constructor filling at most one of the two.
 */
package app.chat.ui;

import com.valbenix.norbezo.model.DKMessage;

/**
 * 消息通信
 */
public class Event {
    public String type;
    public DKMessage message;
    public Object data;

    public Event(String type, DKMessage message) {
        this.type = type;
        this.message = message;
    }

    public Event(String type) {
        this.type = type;
    }

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
