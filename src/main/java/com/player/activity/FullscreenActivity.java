/*
 * Splash screen that checks connectivity once in onCreate. When online, it shows three status tips
 * one second apart through a main-thread handler, then opens PlayerActivity and finishes. When
 * offline, it shows a failure tip briefly and stays open. Exiting takes two back presses within
 * two seconds, and the same handler schedules both the tips and the flag reset.
 */
package com.player.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.gd.iptv.R;

public class FullscreenActivity extends AppCompatActivity {
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Main-looper handler, so every posted runnable runs on the UI thread and may touch tipText.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable resetBackPressFlag = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    private TextView tipText;
    private String[] networkTips = {"网络连通检测中...", "正在认证...", "认证成功"};
    private String[] noNetworkTips = {"联网失败，请退出重试"};
    private int currentTipIndex = 0;
    private boolean isNetworkAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        tipText = findViewById(R.id.tip_text);
        isNetworkAvailable = checkNetworkConnection();
        if (isNetworkAvailable) {
            showNetworkTips();
        } else {
            showNoNetworkTip();
        }
    }

    private void showNetworkTips() {
        // The runnable reposts itself. Tips appear at 1, 2 and 3 seconds. At 4 seconds
        // currentTipIndex equals 3, so PlayerActivity starts and this activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentTipIndex < networkTips.length) {
                    tipText.setText(networkTips[currentTipIndex]);
                    tipText.setVisibility(View.VISIBLE);
                    currentTipIndex++;
                    handler.postDelayed(this, 1000);
                } else {
                    startActivity(new Intent(FullscreenActivity.this, PlayerActivity.class));
                    finish();
                }
            }
        }, 1000);
    }

    private void showNoNetworkTip() {
        // Without a network, the tip is hidden after one second and nothing else is scheduled. The
        // activity stays open until the user leaves.
        tipText.setText(noNetworkTips[0]);
        tipText.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipText.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // Dropping all pending callbacks stops the tip loop from launching PlayerActivity
            // after this activity has finished.
            handler.removeCallbacksAndMessages(null);
            finish();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast toast = Toast.makeText(this, "再按一次返回键，退出示例电视", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        // Two presses within two seconds exit. After that, resetBackPressFlag clears the flag, so
        // the next press only warns again.
        handler.postDelayed(resetBackPressFlag, 2000);
    }

    private boolean checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        return networkInfo != null && networkInfo.isConnected();
    }
}
