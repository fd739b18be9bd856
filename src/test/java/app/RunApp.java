/*
 * Drives the app end to end under Robolectric. It serves the test data, starts FullscreenActivity,
 * idles four seconds until that screen starts the player, and builds PlayerActivity from the
 * started intent. It waits until a stream is prepared and the guide text is shown, prints the
 * screen, presses down, and prints again after the next channel is prepared.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.gd.iptv.R;

import com.player.activity.FullscreenActivity;
import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The start: does the host's part. It runs the backend stand-in, launches the start screen, follows
 * it into the player screen and prints what that shows. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestEnv.serve(TestEnv.DATA);
        FullscreenActivity start = Robolectric.setupActivity(FullscreenActivity.class);
        // Four seconds: FullscreenActivityTest shows three tips one second apart and the player
        // starting at the fourth.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        GVideoPlayer player = activity.findViewById(R.id.video_view);
        TextView info = activity.findViewById(R.id.info_text);
        // A newline in the info text means more than the bare channel name is shown: the guide, or
        // the error message.
        TestEnv.waitUntil(() -> player.isReady() && info.getText().toString().contains("\n"));
        print(info, player);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        TestEnv.waitUntil(player::isReady);
        print(info, player);
    }

    private static void print(TextView info, GVideoPlayer player) {
        // The options map key is the category plus ":user_agent"; it is null when the address
        // carried no "|ua=" suffix.
        String agent = player.player.options.get(IjkMediaPlayer.OPT_CATEGORY_FORMAT + ":user_agent");
        System.out.println("---- screen ----\n" + info.getText() + "\n---- playing: " + player.player.getDataSource()
                + (agent == null ? "" : " (user agent " + agent + ")"));
    }
}
