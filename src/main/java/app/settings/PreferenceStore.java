/*
 * Wraps the app's default SharedPreferences and writes one boolean under a key that is read from
 * the string resources.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.gd.iptv.R;

public class PreferenceStore {

    public SharedPreferences preferences;
    public Context context;

    public PreferenceStore(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity
        // alive for as long as the store exists.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }
    
    public void saveFlag(boolean flag) {
        String key = context.getString(R.string.str0056);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, flag);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        editor.commit();
    }
}
