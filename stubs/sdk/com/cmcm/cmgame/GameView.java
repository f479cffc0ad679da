// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.GameView): the game list. inflate(activity)
// loads the list from the backend and shows one row per game (icon through the app's image loader,
// name); a tap reports the click and opens the game.
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class GameView extends LinearLayout {

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void inflate(final Activity activity) {
        removeAllViews();
        final TextView status = new TextView(getContext());
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, dp(24), 0, dp(24));
        status.setText("游戏加载中...");
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        CmGameSdk.loadGames(new CmGameSdk.GamesCallback() {
            @Override
            public void onGames(List<CmGameSdk.GameInfo> games, Throwable error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (games == null || games.isEmpty()) {
                    status.setText(games == null ? "网络不给力，点击重试" : "暂无游戏");
                    status.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inflate(activity);
                        }
                    });
                    return;
                }
                removeAllViews();
                for (CmGameSdk.GameInfo game : games) {
                    addView(row(activity, game), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    private View row(Activity activity, final CmGameSdk.GameInfo game) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        ImageView icon = new ImageView(getContext());
        icon.setBackgroundColor(Color.LTGRAY);
        row.addView(icon, new LayoutParams(dp(56), dp(56)));
        if (CmGameSdk.getImageLoader() != null) {
            CmGameSdk.getImageLoader().loadImage(activity, game.iconUrl, icon, 0);
        }
        TextView name = new TextView(getContext());
        name.setText(game.name);
        name.setTextSize(16);
        name.setTextColor(Color.BLACK);
        name.setPadding(dp(12), 0, dp(12), 0);
        row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView play = new TextView(getContext());
        play.setText("开始玩");
        play.setTextColor(Color.WHITE);
        play.setBackgroundColor(0xFFFF7A00);
        play.setPadding(dp(12), dp(6), dp(12), dp(6));
        row.addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CmGameSdk.getAppCallback() != null) {
                    CmGameSdk.getAppCallback().gameClickCallback(game.name, game.gameId);
                }
                CmGameSdk.startH5Game(game.gameId);
            }
        });
        play.setClickable(false);
        return row;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
