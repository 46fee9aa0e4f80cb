package chat.service;

public class InstanceHolder {
    static public InstanceHolder instance = null;
}
