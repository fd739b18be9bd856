package setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.TestEnv;

import backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sourcesBecomeOneCachedTxtWithResolvedLinks() throws Exception {
        server = TestEnv.serve(TestEnv.DATA);
        String txt = BackendBridge.getSourceTxt(context);
        String b = server.base;
        // Groups are separated by a blank line, and the "|ua=" suffix stays on the resolved link.
        assertEquals("央视,#genre#\n"
                + "CCTV-1 综合," + b + "/media/cctv1.ts|ua=IPTV-Test/1.0\n"
                + "CCTV5+," + b + "/media/cctv5p.ts\n"
                + "\n"
                + "卫视,#genre#\n"
                + "坏频道," + b + "/media/missing.ts\n"
                + "湖南卫视," + b + "/media/hunan.ts\n", txt);
        // With the server stopped the very same object comes back, which shows the result is
        // cached.
        server.stop();
        assertSame(txt, BackendBridge.getSourceTxt(context));
    }

    @Test
    public void withoutSourcesTheBootstrapAddressIsUsedUnlessOffline() throws Exception {
        Path data = TestEnv.copyOfData();
        // An empty source list forces the bootstrap path.
        Files.write(data.resolve("config.json"), "{\"configs\": {\"iptvSourceList\": {\"value\": []}}}".getBytes());
        server = TestEnv.serve(data);
        String txt = BackendBridge.getSourceTxt(context);
        assertEquals("默认,#genre#\n备用台," + server.base + "/media/hunan.ts\n", txt);
        // The bootstrap address is saved to the "tyboot" preferences.
        assertEquals(server.base + "/m3u/default.m3u", context.getSharedPreferences("tyboot", 0).getString("default_url", null));

        Files.write(data.resolve("tyboot.json"), "{\"online\": 0}".getBytes());
        // Re-pointing clears the caches, so the next call fetches again and sees online set to 0.
        TestEnv.point(server.base, BackendBridge.BAK1, BackendBridge.BAK2);
        assertNull(BackendBridge.getSourceTxt(context));
    }

    @Test
    public void failsOverToTheBackupAndRemembersIt() throws Exception {
        server = TestEnv.serve(TestEnv.DATA);
        String backup = server.base;
        // Only the first backup answers; the main base and the second backup are closed.
        TestEnv.point(TestEnv.closedBase(), backup, TestEnv.closedBase());
        assertTrue(BackendBridge.getSourceTxt(context).contains("湖南卫视," + backup + "/media/hunan.ts"));
        // The chosen backup becomes the current base for logo and guide addresses, and is saved as
        // cur_base.
        assertEquals(backup, BackendBridge.currentBase());
        assertEquals(backup + "/api/app/logo?name=", BackendBridge.logoPrefix());
        // The {name} and {date} placeholders are left for the caller to fill.
        assertEquals(backup + "/epg/index.php?ch={name}&date={date}", BackendBridge.fetchEpgUrl(context));
        assertEquals(backup, context.getSharedPreferences("tyboot", 0).getString("cur_base", null));
    }

    @Test
    public void epgAddressInitFieldAndNames() throws Exception {
        server = TestEnv.serve(TestEnv.DATA);
        assertEquals(server.base + "/epg/index.php?ch={name}&date={date}", BackendBridge.fetchEpgUrl(context));
        assertEquals("欢迎收看", BackendBridge.getInitField(context, "notice"));
        // An unknown field gives null rather than an empty string.
        assertNull(BackendBridge.getInitField(context, "missing"));
        assertEquals(server.base + "/epg.php", BackendBridge.epgFallback());
        // Pins the mapping for three names, including ones with a leading or trailing space.
        assertEquals("CCTV1", BackendBridge.logoName(" CCTV-1 综合"));
        assertEquals("CCTV5+", BackendBridge.logoName("CCTV5+"));
        assertEquals("湖南卫视", BackendBridge.logoName("湖南卫视 "));
    }
}
