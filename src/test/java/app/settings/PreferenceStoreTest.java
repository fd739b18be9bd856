/*
 * Checks that PreferenceStore.saveFlag writes the flag MySettings.isReverseSwitchStyle reads, both
 * on and back off, and that PlayerBridge.isReverseSwitch reports the same value.
 */
package app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.player.PlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void savedFlagIsTheReverseSwitchSetting() {
        // Off by default before anything is saved.
        assertFalse(MySettings.get().isReverseSwitchStyle());
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.saveFlag(true);
        assertTrue(MySettings.get().isReverseSwitchStyle());
        assertTrue(PlayerBridge.isReverseSwitch(MySettings.get()));
        store.saveFlag(false);
        assertFalse(MySettings.get().isReverseSwitchStyle());
    }
}
