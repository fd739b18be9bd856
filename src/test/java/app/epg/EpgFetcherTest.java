package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import app.TestEnv;
import app.common.Lg;
import app.model.ChannelEpg;
import app.model.EpgList;

import backend.BackendServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpgFetcherTest {
    private final EpgFetcher fetcher = new EpgFetcher();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.serve(TestEnv.DATA);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchesOneDayOrNothing() {
        EpgList day = fetcher.fetchDaySchedule("CCTV-1 综合", DateUtil.getDate(0));
        assertEquals(3, day.size());
        assertEquals("08:00", day.get(0).start);
        assertEquals("09:00", day.get(0).end);
        assertEquals("朝闻天下", day.get(0).title);
        assertEquals(0, fetcher.fetchDaySchedule("CCTV5+", DateUtil.getDate(0)).size());
        assertEquals(0, fetcher.fetchDaySchedule("湖南卫视", DateUtil.getDate(0)).size());

        // An empty guide address makes even a channel that has data come back empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("epg_url", "").commit();
        assertEquals(0, fetcher.fetchDaySchedule("CCTV-1 综合", DateUtil.getDate(0)).size());
    }

    @Test
    public void refreshStoresNineDaysOrKeepsTheOldOnes() {
        AtomicInteger calls = new AtomicInteger();
        fetcher.listener = calls::incrementAndGet;
        ChannelEpg epg = new ChannelEpg("CCTV-1 综合");
        fetcher.refreshSchedules(epg);
        // Nine days: index i+6 holds offset i, so indexes 0 to 8 cover offsets -6 to +2.
        assertEquals(9, epg.days.size());
        // Today's third entry, at index 6.
        assertEquals("新闻联播", epg.days.get(6).get(2).title);
        assertEquals(1, calls.get());
        assertEquals("CCTV-1 综合", Lg.last);

        ChannelEpg none = new ChannelEpg("湖南卫视");
        // This existing day must survive a refresh that finds nothing: same size, same object.
        EpgList old = new EpgList();
        none.days.add(old);
        fetcher.refreshSchedules(none);
        assertEquals(1, none.days.size());
        assertSame(old, none.days.get(0));
        assertEquals(1, calls.get());
        // Lg.last changes even when nothing was stored.
        assertEquals("湖南卫视", Lg.last);
    }
}
