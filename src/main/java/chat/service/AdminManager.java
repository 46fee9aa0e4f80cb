/*
 * Holds a single static instance slot, which starts out null.
 */
package chat.service;

public class AdminManager {
    static public AdminManager instance = null;
}
