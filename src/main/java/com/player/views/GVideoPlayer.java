/*
 * Holds one IjkMediaPlayer at a time. setVideoPath releases the previous one, builds a new one,
 * turns an optional "|ua=" suffix into the user-agent option, and prepares asynchronously. The
 * prepared callback starts playback and sets the ready flag that isReady reports. The error
 * listener is kept in a field so every new player gets it.
 */
package com.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.core.ReadyChecker;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The video surface. Addresses may carry a user agent as "url|ua=agent". */
public class GVideoPlayer extends SurfaceView implements ReadyChecker {
    /**
     * Replaced on every setVideoPath and null until the first one; tests read its data source and
     * options.
     */
    public IjkMediaPlayer player;
    private IMediaPlayer.OnErrorListener errorListener;
    /**
     * Set by the prepared callback, cleared by release.
     */
    private boolean prepared;

    public GVideoPlayer(Context context) {
        super(context);
    }

    public GVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    public void setVideoPath(String path) {
        release();
        player = new IjkMediaPlayer();
        String url = path;
        int ua = path.indexOf("|ua=");
        if (ua >= 0) {
            url = path.substring(0, ua);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", path.substring(ua + 4));
        }
        player.setOnErrorListener(errorListener);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A callback from a player already replaced by a newer setVideoPath is ignored, so
                // it cannot mark the new one prepared.
                if (mp == player) {
                    prepared = true;
                    mp.start();
                }
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A data-source failure goes to the same listener as playback errors, with what and
            // extra both 0.
            if (errorListener != null) {
                errorListener.onError(player, 0, 0);
            }
        }
    }

    @Override
    public boolean isReady() {
        return prepared;
    }

    public void release() {
        // The reference is kept after release, which lets tests still read the failed player's
        // data source.
        prepared = false;
        if (player != null) {
            player.release();
        }
    }
}
