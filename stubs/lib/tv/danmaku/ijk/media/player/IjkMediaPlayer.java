package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, whose native decoder and renderer are not served. It
 * decodes and draws nothing: prepareAsync opens the data source's address (a file path or a URL,
 * with the user_agent format option) and reports prepared, or calls the error listener when it
 * cannot be opened. Callbacks arrive on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int MEDIA_ERROR_IO = -1004;

    /** Options as set, under "category:name". */
    public final Map<String, String> options = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private volatile boolean released;

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void prepareAsync() {
        final String path = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean opened = false;
                try (InputStream in = open(path)) {
                    opened = true;
                } catch (Exception e) {
                    // stays false: the error listener is called
                }
                final boolean ok = opened;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (ok && preparedListener != null) {
                            preparedListener.onPrepared(IjkMediaPlayer.this);
                        } else if (!ok && errorListener != null) {
                            errorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                        }
                    }
                });
            }
        }).start();
    }

    private InputStream open(String path) throws Exception {
        if (!path.contains("://")) {
            return new FileInputStream(path);
        }
        URLConnection connection = new URL(path).openConnection();
        String agent = options.get(OPT_CATEGORY_FORMAT + ":user_agent");
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        return connection.getInputStream();
    }

    @Override
    public void start() {
        // nothing is decoded or drawn
    }

    @Override
    public void release() {
        released = true;
    }
}
