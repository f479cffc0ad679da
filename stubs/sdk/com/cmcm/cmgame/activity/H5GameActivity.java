// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.activity.H5GameActivity): runs one H5
// game in a WebView. On start it broadcasts "cmgamesdk_game_state" with game_state "start"; when
// the game is left it reports the play time (callback and "play_time" broadcast), the exit info
// (callback, JSON of game id, name and seconds played) and broadcasts "exit".
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cmcm.cmgame.CmGameSdk;

import org.json.JSONObject;

public class H5GameActivity extends Activity {
    private String gameId;
    private String gameName;
    private int gameType;
    private long startedAt;
    private long playedMs;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra("game_id");
        gameName = getIntent().getStringExtra("game_name");
        gameType = getIntent().getIntExtra("game_type", 0);
        String url = getIntent().getStringExtra("game_url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(gameName);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(24, 24, 24, 24);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(this);
        close.setText("退出");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(close);
        root.addView(bar);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        broadcast("start", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startedAt > 0) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = 0;
        }
        if (isFinishing()) {
            reportExit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportExit();
    }

    private void reportExit() {
        if (reported) {
            return;
        }
        reported = true;
        int seconds = (int) (playedMs / 1000);
        broadcast("play_time", seconds);
        if (CmGameSdk.getPlayTimeCallback() != null) {
            CmGameSdk.getPlayTimeCallback().gamePlayTimeCallback(gameId, seconds);
        }
        if (CmGameSdk.getExitInfoCallback() != null) {
            String info;
            try {
                info = new JSONObject().put("gameId", gameId).put("gameName", gameName).put("playTime", seconds).toString();
            } catch (Exception e) {
                info = "{}";
            }
            CmGameSdk.getExitInfoCallback().gameExitInfoCallback(info);
        }
        broadcast("exit", seconds);
    }

    /** Sent at once, so receivers see the states in order and before the callbacks that follow. */
    private void broadcast(String state, long playTime) {
        Intent intent = new Intent(CmGameSdk.ACTION_GAME_STATE);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", gameName);
        intent.putExtra("game_type", gameType);
        intent.putExtra("game_state", state);
        intent.putExtra("play_time", playTime);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }
}
