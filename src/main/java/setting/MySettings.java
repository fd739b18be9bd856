/*
 * Singleton that reads typed values from the default SharedPreferences, looked up afresh on each
 * call so later writes are seen. Defaults: empty text for the channel address and the encoded
 * text, BackendBridge.epgFallback() for the guide address, and false for the reverse-switch flag.
 */
package setting;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.gd.iptv.R;

/** The settings, read from the application's default SharedPreferences that PreferenceStore writes. */
public class MySettings {
    private static final MySettings instance = new MySettings();

    public static MySettings get() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(ActivityThread.currentApplication());
    }

    public String getChannelUrl() {
        return preferences().getString("channel_url", "");
    }

    public String getEncodedText() {
        return preferences().getString("encoded_text", "");
    }

    public String getEpgUrl() {
        return preferences().getString("epg_url", BackendBridge.epgFallback());
    }

    public boolean isReverseSwitchStyle() {
        Application app = ActivityThread.currentApplication();
        // The key comes from a string resource; PreferenceStoreTest shows PreferenceStore.saveFlag
        // writing under this same key.
        return preferences().getBoolean(app.getString(R.string.str0056), false);
    }
}
