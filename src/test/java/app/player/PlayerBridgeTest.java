/*
 * Exercises PlayerBridge's helpers on real classes: character decoding, error-listener hookup and
 * isPlayable on a GVideoPlayer, and checkPermission before and after a grant.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;


import app.TestEnv;

import com.player.views.GVideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerBridgeTest {

    @Test
    public void helpersReachTheRealClasses() throws Exception {
        // Each entry is a character XORed with 5. The call reads two entries from index 1 with key
        // 5, giving "AB" and skipping entry 0.
        short[] data = {'x' ^ 5, 'A' ^ 5, 'B' ^ 5, -1};
        assertEquals("AB", PlayerBridge.decodeChars(data, 1, 2, 5));
        // -1 as a short is 0xFFFF; XOR with key 1 gives 0xFFFE.
        assertEquals("\ufffe", PlayerBridge.decodeChars(data, 3, 1, 1));

        GVideoPlayer player = new GVideoPlayer(RuntimeEnvironment.getApplication());
        AtomicInteger errors = new AtomicInteger();
        PlayerBridge.setPlayerErrorListener(player, (tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener) (mp, what, extra) -> errors.incrementAndGet() > 0);
        // Not playable before any path has been set.
        assertFalse(PlayerBridge.isPlayable(player));
        File video = File.createTempFile("video", ".ts");
        // A one-byte file is enough for the test player to prepare, which the wait below confirms.
        Files.write(video.toPath(), new byte[] {0x47});
        player.setVideoPath(video.getPath());
        TestEnv.waitUntil(() -> PlayerBridge.isPlayable(player));
        // The missing file is reported as not playable at once, because setVideoPath releases
        // first; the listener then fires exactly once.
        player.setVideoPath(video.getPath() + ".missing");
        assertFalse(PlayerBridge.isPlayable(player));
        TestEnv.waitUntil(() -> errors.get() == 1);

        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(PackageManager.PERMISSION_DENIED, PlayerBridge.checkPermission(activity, Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, PlayerBridge.checkPermission(activity, Manifest.permission.CAMERA));
    }
}
