package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import setting.BackendBridge;

/** Test helpers: the backend stand-in, BackendBridge pointed at this machine, waiting for the main thread. */
public final class TestEnv {
    public static final Path DATA = Paths.get("stubs/server/data");

    private TestEnv() {}

    /** A loopback address where nothing answers. */
    public static String closedBase() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Points BackendBridge's three bases at these addresses and clears what it caches. */
    public static void point(String base, String bak1, String bak2) throws Exception {
        BackendBridge.BASE = base;
        BackendBridge.BAK1 = bak1;
        BackendBridge.BAK2 = bak2;
        for (String name : new String[] {"CUR", "cachedTxt", "epgUrlCache"}) {
            Field field = BackendBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the backend stand-in on the data folder and points BackendBridge at it. */
    public static BackendServer serve(Path data) throws Exception {
        BackendServer server = new BackendServer(data, 0);
        String closed = closedBase();
        point(server.base, closed, closed);
        return server;
    }

    /** A copy of the data folder that a test may change. */
    public static Path copyOfData() throws Exception {
        Path copy = Files.createTempDirectory("backend");
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(DATA.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        return copy;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
