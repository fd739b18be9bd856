package app.epg;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import app.TestEnv;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoaderTest {
    private final List<String> events = new ArrayList<String>();
    private BackendServer server;
    private ChannelLoader loader;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.serve(TestEnv.DATA);
        loader = new ChannelLoader(RuntimeEnvironment.getApplication());
        // Static, so it is reset between tests; the expected "ready:" event pins what the loader
        // leaves in it when ready fires.
        ChannelLoader.decodedSource = null;
        loader.readyListener = data -> events.add("ready:" + ChannelLoader.decodedSource);
        loader.errorListener = message -> events.add(message);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadsFromTheBackend() {
        loader.loadChannels();
        // Exactly one event, which proves there was no error alongside the ready.
        assertEquals(Arrays.asList("ready:"), events);
        // Group header lines are skipped; the channels keep their order in the file.
        List<String> names = Arrays.asList("CCTV-1 综合", "CCTV5+", "坏频道", "湖南卫视");
        assertEquals(names, ChannelLoader.channelList.names);
        assertEquals(names, ChannelLoader.channelNames);
        assertEquals(server.base + "/media/hunan.ts", ChannelLoader.channelList.urls.get(3));
    }

    @Test
    public void usesTheChannelUrlSettingWhenTheBackendGivesNothing() throws Exception {
        String closed = TestEnv.closedBase();
        // Every base refuses connections, so the backend yields nothing and the setting is still
        // empty.
        TestEnv.point(closed, closed, closed);
        loader.loadChannels();
        assertEquals(Arrays.asList("no channel data"), events);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("channel_url", server.base + "/channels.txt").commit();
        events.clear();
        loader.loadChannels();
        assertEquals(Arrays.asList("ready:"), events);
        // The single channel now comes from the list named by the setting.
        assertEquals(Arrays.asList("本地一台"), ChannelLoader.channelNames);
        assertEquals(server.base + "/media/hunan.ts", ChannelLoader.channelList.urls.get(0));
    }
}
