package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.widget.TextView;

import app.TestEnv;
import app.player.PlayerBridge;
import app.settings.PreferenceStore;

import backend.BackendServer;

import cn.gd.iptv.R;

import com.player.views.GVideoPlayer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private BackendServer server;
    private PlayerActivity activity;
    private GVideoPlayer player;
    private TextView info;

    private void open(Path data) throws Exception {
        server = TestEnv.serve(data);
        activity = Robolectric.setupActivity(PlayerActivity.class);
        player = activity.findViewById(R.id.video_view);
        info = activity.findViewById(R.id.info_text);
    }

    /**
     * The key runs play synchronously inside dispatchKeyEvent, so the player read afterwards is
     * already the new one.
     */
    private String playing(int keyCode) throws Exception {
        if (keyCode != 0) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        TestEnv.waitUntil(() -> player.player != null);
        return player.player.getDataSource().substring(server.base.length());
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void playsTheFirstChannelAndShowsItsGuide() throws Exception {
        open(TestEnv.DATA);
        assertEquals("/media/cctv1.ts", playing(0));
        // The agent comes from the "|ua=" suffix on that channel's source line.
        assertEquals("IPTV-Test/1.0", player.player.options.get(IjkMediaPlayer.OPT_CATEGORY_FORMAT + ":user_agent"));
        TestEnv.waitUntil(() -> info.getText().toString().contains("\n"));
        // The name followed by today's entries, each as start time and title.
        assertEquals("CCTV-1 综合\n08:00 朝闻天下\n09:00 电视剧\n19:00 新闻联播", info.getText().toString());
        TestEnv.waitUntil(() -> PlayerBridge.isPlayable(player));
    }

    @Test
    public void keysSwitchChannelsWrappingAndReversed() throws Exception {
        open(TestEnv.DATA);
        playing(0);
        // Index 0, down to 1, channel up back to 0, up wraps to 3, then with reversal on, down
        // steps to 2.
        assertEquals("/media/cctv5p.ts", playing(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("CCTV5+", info.getText().toString());
        assertEquals("/media/cctv1.ts", playing(KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals("/media/hunan.ts", playing(KeyEvent.KEYCODE_DPAD_UP));
        new PreferenceStore(activity).saveFlag(true);
        assertEquals("/media/missing.ts", playing(KeyEvent.KEYCODE_DPAD_DOWN));
    }

    @Test
    public void streamErrorReleasesThePlayerAndRefreshPlaysAgain() throws Exception {
        // A copy, because this test later creates a media file in it.
        Path data = TestEnv.copyOfData();
        open(data);
        playing(0);
        playing(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two downs, 0 to 1 to 2, reach the channel whose media file does not exist.
        assertEquals("/media/missing.ts", playing(KeyEvent.KEYCODE_DPAD_DOWN));
        TestEnv.waitUntil(() -> info.getText().toString().contains("播放失败"));
        assertEquals("坏频道", info.getText().toString().split("\n")[0]);
        assertFalse(PlayerBridge.isPlayable(player));

        // Creating the file makes the channel playable; the refresh reloads the list and replays
        // index 2.
        Files.write(data.resolve("media/missing.ts"), "TS".getBytes());
        IjkMediaPlayer failed = player.player;
        PlayerBridge.refreshPlayer(activity);
        // Waiting for a new player object keeps the released failed one from being mistaken for
        // success.
        TestEnv.waitUntil(() -> player.player != failed && PlayerBridge.isPlayable(player));
        assertEquals("/media/missing.ts", playing(0));
    }

    @Test
    public void withoutChannelDataShowsTheErrorAndPlaysNothing() throws Exception {
        String closed = TestEnv.closedBase();
        // All three bases refuse connections, so loading ends in the error listener.
        TestEnv.point(closed, closed, closed);
        activity = Robolectric.setupActivity(PlayerActivity.class);
        TextView text = activity.findViewById(R.id.info_text);
        TestEnv.waitUntil(() -> text.length() > 0);
        assertEquals("no channel data", text.getText().toString());
        // play never ran, so no player was ever created.
        assertNull(((GVideoPlayer) activity.findViewById(R.id.video_view)).player);
    }
}
