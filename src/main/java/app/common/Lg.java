package app.common;

import setting.BackendBridge;

public class Lg {
    /** The channel whose guide was refreshed last. */
    public static String last;

    /** The channel name in the form the EPG server knows. */
    public static String ep(String name) {
        return BackendBridge.logoName(name);
    }
}
