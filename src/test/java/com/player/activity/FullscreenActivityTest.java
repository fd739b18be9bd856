/*
 * Drives FullscreenActivity on Robolectric's paused main-looper clock. With a network it shows
 * three tips one second apart, then starts PlayerActivity and finishes. Without an active network
 * it shows a failure tip, hides it after a second, and never moves on. Two back presses within two
 * seconds finish the screen, and no player is started afterwards.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import cn.gd.iptv.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * Advancing the paused main looper runs the activity's delayed posts that fall due within this
     * time.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void withNetworkShowsTipsThenOpensPlayer() {
        FullscreenActivity activity = Robolectric.setupActivity(FullscreenActivity.class);
        TextView tip = activity.findViewById(R.id.tip_text);
        assertEquals(View.GONE, tip.getVisibility());
        String[] tips = {"网络连通检测中...", "正在认证...", "认证成功"};
        // Network check in progress, authenticating, authenticated; nothing is started during
        // these three seconds.
        for (String expected : tips) {
            wait(1);
            assertEquals(expected, tip.getText().toString());
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        wait(1);
        // At the fourth second the player screen is started and this one finishes.
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkShowsFailureTipAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test simulates being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        FullscreenActivity activity = Robolectric.setupActivity(FullscreenActivity.class);
        TextView tip = activity.findViewById(R.id.tip_text);
        assertEquals("联网失败，请退出重试", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        wait(1);
        assertEquals(View.GONE, tip.getVisibility());
        // Five more seconds still start nothing.
        wait(5);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        FullscreenActivity activity = Robolectric.setupActivity(FullscreenActivity.class);
        activity.onBackPressed();
        // The first press only shows a toast asking for a second press.
        assertEquals("再按一次返回键，退出示例电视", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After two seconds the window has lapsed, so the next press counts as a first press
        // again, and the one right after it exits.
        wait(2);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        wait(3);
        // Exiting also drops the pending start, so no player screen opens later.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
