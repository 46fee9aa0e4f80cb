package chat.service;

/**
 * Owner of the property requests (score rank, coins/score exchange, red packets); the callers
 * build those requests themselves.
 */
public class SignInManager {
    public static SignInManager instance;

    public static SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }
}
