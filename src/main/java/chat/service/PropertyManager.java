package chat.service;

/**
 * Owner of the property requests (score rank, coins/score exchange, red packets); the callers
 * build those requests themselves.
 */
public class PropertyManager {
    public static PropertyManager instance;

    public static PropertyManager getInstance() {
        if (instance == null) {
            instance = new PropertyManager();
        }
        return instance;
    }
}
