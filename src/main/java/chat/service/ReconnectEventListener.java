/*
 * Turns any EventBus event it is registered for into a UserManager reconnect, without looking at
 * the event's contents.
 */
package chat.service;

import app.chat.ui.Event;
import app.chat.ui.EventBus;

public class ReconnectEventListener implements EventBus.EventListener {
    public final UserManager owner;
    public ReconnectEventListener(UserManager userManager) {
        this.owner = userManager;
    }

    @Override
    public void onEvent(Event event) {
        owner.reconnect();
    }
}
