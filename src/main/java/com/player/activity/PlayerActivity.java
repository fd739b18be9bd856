/*
 * Loads the channel list on a worker thread through ChannelLoader, then plays the current index on
 * the UI thread. Each play points the GVideoPlayer at that channel's address, shows the name, and
 * starts a worker-thread EpgFetcher for that channel whose refresh posts showGuide back to the UI
 * thread. showGuide drops guides that arrive after the user has moved to another channel. Up and
 * down keys step the index with wrap-around, reversed when the reverse-switch setting is on. A
 * player error shows a message and releases the player until the next play.
 */
package com.player.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.epg.ChannelLoader;
import app.epg.EpgFetcher;
import app.model.ChannelEpg;
import app.model.ChannelList;
import app.model.EpgEntry;
import app.player.PlayerBridge;

import cn.gd.iptv.R;

import com.player.views.GVideoPlayer;

import java.io.File;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Plays the channels that ChannelLoader loads and shows the current one's name and guide. */
public class PlayerActivity extends AppCompatActivity implements IMediaPlayer.OnErrorListener {
    private GVideoPlayer player;
    private TextView infoText;
    /**
     * Index into ChannelLoader.channelList; play keeps it in range, and refreshPlayer replays it.
     */
    private int current = 0;
    /**
     * Name of the channel last passed to play; showGuide compares against it to drop late guides.
     */
    private String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // The background is only set when the image file exists, so a missing file leaves the
        // layout's own background.
        if (new File(ChannelLoader.backgroundImagePath).exists()) {
            PlayerBridge.setRelativeBackground(findViewById(R.id.player_root), Drawable.createFromPath(ChannelLoader.backgroundImagePath));
        }
        player = findViewById(R.id.video_view);
        infoText = findViewById(R.id.info_text);
        // Registered before the first play, so a failure on the very first stream already reaches
        // onError.
        PlayerBridge.setPlayerErrorListener(player, this);
        refreshPlayer();
    }

    /** Loads the channels on a background thread and plays the current one. */
    public void refreshPlayer() {
        // A fresh loader on each call, so calling refreshPlayer again, as PlayerActivityTest does
        // after an error, reloads the list and restarts the same index.
        final ChannelLoader loader = new ChannelLoader(this);
        loader.readyListener = new ChannelLoader.ReadyListener() {
            @Override
            public void onReady(String data) {
                // ChannelLoaderTest shows loadChannels firing its listeners on the calling thread,
                // which here is the worker, so view work must be posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(current);
                    }
                });
            }
        };
        loader.errorListener = new ChannelLoader.ErrorListener() {
            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoText.setText(message);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.loadChannels();
            }
        }).start();
    }

    public void resetPlayer() {
        player.release();
    }

    private void play(int index) {
        ChannelList list = ChannelLoader.channelList;
        int count = list.urls.size();
        // Wraps in both directions: with 4 channels, index -1 gives (-1 % 4 + 4) % 4 = 3, and
        // index 4 gives 0.
        current = (index % count + count) % count;
        final String name = list.names.get(current);
        currentName = name;
        player.setVideoPath(list.urls.get(current));
        infoText.setText(name);
        // A new guide object for each play, filled on a worker thread while the stream starts.
        final ChannelEpg epg = new ChannelEpg(name);
        final EpgFetcher fetcher = new EpgFetcher();
        fetcher.listener = new EpgFetcher.UpdateListener() {
            @Override
            public void onRefreshed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGuide(epg);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetcher.refreshSchedules(epg);
            }
        }).start();
    }

    private void showGuide(ChannelEpg epg) {
        // A guide for a channel the user has already left is ignored, so it cannot overwrite the
        // current name.
        if (!epg.name.equals(currentName)) {
            return;
        }
        StringBuilder text = new StringBuilder(epg.name);
        // Index 6 is today. EpgFetcherTest shows the listener firing only after nine days were
        // stored, so this index is present here.
        for (EpgEntry entry : epg.days.get(6)) {
            text.append('\n').append(entry.start).append(' ').append(entry.title);
        }
        infoText.setText(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int step = 0;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            step = -1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            step = 1;
        }
        // Other keys, and any key before the list has loaded, get default handling; a switch
        // returns true so the key is consumed.
        if (step == 0 || ChannelLoader.channelList == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Flips direction: with the setting on, down steps to the previous channel.
        if (PlayerBridge.isReverseSwitch(MySettings.get())) {
            step = -step;
        }
        play(current + step);
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The channel name stays on the first line, which PlayerActivityTest checks by splitting
        // on the newline.
        infoText.setText(currentName + "\n播放失败，请换台或稍后重试");
        // Release clears the prepared flag, so isReady and PlayerBridge.isPlayable report false
        // until the next play.
        resetPlayer();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so no native player outlives the activity.
        resetPlayer();
        super.onDestroy();
    }
}
