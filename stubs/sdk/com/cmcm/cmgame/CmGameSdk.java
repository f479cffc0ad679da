// Stand-in for the CmGame SDK (com.cmcm.cmgame.CmGameSdk): H5 mini games. The game list comes from
// the backend (GET /game/list on the host in system property quba.server: a list of
// {gameId, name, iconUrl, url, type}); a game runs in H5GameActivity, which sends the local broadcast
// "cmgamesdk_game_state" (game_state start / play_time / exit) and calls the registered callbacks.
// The game account is kept in the SDK's preferences.
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.cmgame.activity.H5GameActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds all of its state in static fields, and initCmGameSdk must run first, since the account
 * methods and startH5Game return silently while application is null. Each callback has a single
 * slot, so setting one replaces the previous listener and removing it leaves null. loadGames
 * accepts either a bare JSON array or an object whose data field holds a list, and resolves paths
 * that start with a slash against the host. It swaps the cached list only after a full parse, so a
 * failed load keeps the old list and reports a null list with the error. startH5Game looks the id
 * up in that cache and, when the id is absent, passes the id as the name and an empty address.
 */
public class CmGameSdk {
    public static final String ACTION_GAME_STATE = "cmgamesdk_game_state";
    private static final String HOST = "https://sdk.cmgame.example";
    private static final String PREFS = "cmgame_sdk";
    private static final String KEY_ACCOUNT = "account";
    private static final OkHttpClient client = new OkHttpClient();

    static Application application;
    static IImageLoader imageLoader;
    static IAppCallback appCallback;
    static IGamePlayTimeCallback playTimeCallback;
    static IGameAdCallback adCallback;
    static IGameAccountCallback accountCallback;
    static IGameExitInfoCallback exitInfoCallback;
    static View moveView;
    static final List<GameInfo> games = new ArrayList<>();

    /** One game of the list. */
    public static class GameInfo {
        public String gameId;
        public String name;
        public String iconUrl;
        public String url;
        public int type;
    }

    interface GamesCallback {
        void onGames(List<GameInfo> games, Throwable error);
    }

    public static void initCmGameSdk(Application app, IImageLoader loader) {
        application = app;
        imageLoader = loader;
    }

    /** Makes the game account on first use and hands it to the app to keep. */
    public static void initCmGameAccount() {
        if (application == null || !TextUtils.isEmpty(prefs().getString(KEY_ACCOUNT, ""))) {
            return;
        }
        String loginInfo;
        try {
            loginInfo = new JSONObject().put("uid", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString()).toString();
        } catch (Exception e) {
            return;
        }
        prefs().edit().putString(KEY_ACCOUNT, loginInfo).apply();
        if (accountCallback != null) {
            accountCallback.onGameAccount(loginInfo);
        }
    }

    public static void restoreCmGameAccount(String loginInfo) {
        if (application != null) {
            prefs().edit().putString(KEY_ACCOUNT, loginInfo).apply();
        }
    }

    public static void clearCmGameAccount() {
        if (application != null) {
            prefs().edit().remove(KEY_ACCOUNT).apply();
        }
    }

    /** Opens the game (by its id; name and address from the loaded list when it is there). */
    public static void startH5Game(String gameId) {
        if (application == null || TextUtils.isEmpty(gameId)) {
            return;
        }
        GameInfo info = find(gameId);
        Intent intent = new Intent(application, H5GameActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", info != null ? info.name : gameId);
        intent.putExtra("game_url", info != null ? info.url : "");
        intent.putExtra("game_type", info != null ? info.type : 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void setGameClickCallback(IAppCallback callback) {
        appCallback = callback;
    }

    public static void removeGameClickCallback() {
        appCallback = null;
    }

    public static void setGamePlayTimeCallback(IGamePlayTimeCallback callback) {
        playTimeCallback = callback;
    }

    public static void removeGamePlayTimeCallback() {
        playTimeCallback = null;
    }

    public static void setGameAdCallback(IGameAdCallback callback) {
        adCallback = callback;
    }

    public static void removeGameAdCallback() {
        adCallback = null;
    }

    public static void setGameAccountCallback(IGameAccountCallback callback) {
        accountCallback = callback;
    }

    public static void removeGameAccountCallback() {
        accountCallback = null;
    }

    public static void setGameExitInfoCallback(IGameExitInfoCallback callback) {
        exitInfoCallback = callback;
    }

    public static void removeGameExitInfoCallback() {
        exitInfoCallback = null;
    }

    /** The floating view shown over games (none when null). */
    public static void setMoveView(View view) {
        moveView = view;
    }

    /** The list-ready callback is not offered by this stand-in; nothing to remove. */
    public static void removeGameListReadyCallback() {
    }

    public static IAppCallback getAppCallback() {
        return appCallback;
    }

    public static IGamePlayTimeCallback getPlayTimeCallback() {
        return playTimeCallback;
    }

    public static IGameExitInfoCallback getExitInfoCallback() {
        return exitInfoCallback;
    }

    static IImageLoader getImageLoader() {
        return imageLoader;
    }

    private static synchronized GameInfo find(String gameId) {
        for (GameInfo g : games) {
            if (gameId.equals(g.gameId)) {
                return g;
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String host() {
        String server = System.getProperty("quba.server");
        return server == null || server.isEmpty() ? HOST : server.replaceAll("/+$", "");
    }

    /** Loads the game list; the answer comes on the main thread. */
    static void loadGames(final GamesCallback callback) {
        final String base = host();
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(base + "/game/list").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGames(null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<GameInfo> list = new ArrayList<>();
                Throwable error = null;
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    Object root = text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text).opt("data");
                    JSONArray items = root instanceof JSONArray ? (JSONArray) root
                            : root instanceof JSONObject ? ((JSONObject) root).optJSONArray("list") : null;
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject o = items.optJSONObject(i);
                        if (o != null) {
                            GameInfo g = new GameInfo();
                            g.gameId = o.optString("gameId");
                            g.name = o.optString("name", o.optString("gameName"));
                            g.iconUrl = absolute(base, o.optString("iconUrl", o.optString("gameLogo")));
                            g.url = absolute(base, o.optString("url"));
                            g.type = o.optInt("type");
                            list.add(g);
                        }
                    }
                    synchronized (CmGameSdk.class) {
                        games.clear();
                        games.addAll(list);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                final Throwable failure = error;
                final List<GameInfo> result = list;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGames(failure == null ? result : null, failure);
                    }
                });
            }
        });
    }

    private static String absolute(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }
}
