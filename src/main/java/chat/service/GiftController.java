package chat.service;

/**
 * Owner of the gift requests (list, send, logs, rank); the callers build those requests
 * themselves.
 */
public class GiftController {
    public static GiftController instance;

    public static GiftController getInstance() {
        if (instance == null) {
            instance = new GiftController();
        }
        return instance;
    }
}
