package com.app.quba.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.app.quba.network.ApiClient;
import com.app.quba.network.FeedApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.task.audio.AudioPlayer;
import com.app.quba.user.UserInfoData;
import com.app.quba.utils.AccountManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import localbackend.LocalBackend;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Runs the local backend (localbackend.LocalBackend) for one test and points the app at it.
 *
 * <pre>
 *   &#64;Rule public Backend backend = new Backend();
 *
 *   JSONObject login = Backend.call(ApiClient.getInstance().getVideoApi().guessLogin());
 *   AccountManager.token = login.getJSONObject("data").getString("token");
 *   Backend.await(() -&gt; someScreenShowsIt);       // idles the main looper until true (10 s)
 *   backend.server().lastCode("13800001111");      // the SMS code it issued; expireToken(t) ends a token
 * </pre>
 * before(): starts LocalBackend on a free port, sets System property quba.server to its baseUrl and
 * drops the cached ApiClient/FeedApiClient singletons (they read the host once, when built), so the
 * next getInstance() talks to this backend. after(): stops it, puts the property back as it was (the
 * pom sets a loopback port nothing listens on) and drops them again.
 * Answers reach HttpCallback/TypedCallback on the main looper: idle it (await/call do) to get them.
 */
public class Backend extends ExternalResource {

    private LocalBackend server;
    private String previous;

    @Override
    protected void before() throws Throwable {
        previous = System.getProperty("quba.server");
        server = LocalBackend.start();
        System.setProperty("quba.server", server.baseUrl());
        renew(ApiClient.class);
        renew(FeedApiClient.class);
    }

    @Override
    protected void after() {
        server.stop();
        if (previous == null) {
            System.clearProperty("quba.server");
        } else {
            System.setProperty("quba.server", previous);
        }
        try {
            renew(ApiClient.class);
            renew(FeedApiClient.class);
            endPlayThread();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The quiz's AudioPlayer keeps a static play thread. A play message this test left would build its
     * MediaPlayer after the test's app is gone (and Bugly ends the JVM on that thread's exception), so
     * the thread ends with the test, as it would with the process.
     */
    private static void endPlayThread() throws Exception {
        Field instance = AudioPlayer.class.getDeclaredField("handlerInstance");
        instance.setAccessible(true);
        AudioPlayer player = (AudioPlayer) instance.get(null);
        if (player != null) {
            Field thread = AudioPlayer.class.getDeclaredField("handlerThread");
            thread.setAccessible(true);
            HandlerThread playThread = (HandlerThread) thread.get(player);
            if (playThread != null) {
                playThread.quit();
                playThread.join(5000);
            }
            instance.set(null, null);
        }
    }

    public LocalBackend server() {
        return server;
    }

    /** Signs the app out the way a fresh process starts: no token, no guest flag, an empty profile. */
    public static void signedOut() {
        AccountManager.token = null;
        AccountManager.isGuess = false;
        AccountManager.userInfo = new UserInfoData();
    }

    /** The signed-in user's record in the backend's books. */
    public Object account() throws Exception {
        Field users = LocalBackend.class.getDeclaredField("users");
        users.setAccessible(true);
        return ((Map<?, ?>) users.get(server)).get(AccountManager.getAccountId());
    }

    /** One field of that record, e.g. coin, balance or marks. */
    public Object account(String field) throws Exception {
        Object user = account();
        Field f = user.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(user);
    }

    private static void renew(Class<?> client) throws Exception {
        Constructor<?> c = client.getDeclaredConstructor();
        c.setAccessible(true);
        Field instance = Class.forName(client.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, c.newInstance());
    }

    /**
     * Idles the main looper until the condition holds; fails after 10 s. With frames paused
     * (ShadowChoreographer.setPaused, for pages with endless animations) each round runs one frame.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for the backend");
    }

    /** Puts the device on a connected network of that type (ConnectivityManager.TYPE_*), or offline for null. */
    public static void network(Integer type) {
        NetworkInfo info = type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /**
     * Waits until the app has no request in flight and their answers are handled, so no answer to an
     * earlier request (an older user info) lands after this.
     */
    public static void settled() throws Exception {
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(ApiClient.getInstance())).dispatcher();
        for (int i = 0; i < 2; i++) {
            await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
    }

    /**
     * Sends a call through the app's HttpCallback and returns the answer; an error comes back as
     * {"code":&lt;onError code&gt;,"message":...}.
     */
    public static JSONObject call(Call<ResponseBody> call) throws Exception {
        final Object[] out = new Object[1];
        call.enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                out[0] = response;
            }

            @Override
            public void onError(int code, String error) {
                out[0] = "{\"code\":" + code + ",\"message\":" + JSONObject.quote(error) + ",\"onError\":true}";
            }
        });
        await(() -> out[0] != null);
        return new JSONObject((String) out[0]);
    }
}
