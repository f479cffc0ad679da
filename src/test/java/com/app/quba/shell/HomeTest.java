/*
 * Drives the home activity under Robolectric against the Backend rule. The tests cover the bottom
 * tabs and pager, tab selection through AccountManager.sendSelectHomePage, the back-key sequence,
 * the first-run permission flow with a simulated GPS fix, and logout on an expired token. Each
 * test begins with Backend.signedOut(); the tests that need a session call guestLogin before
 * building the activity with home(). Broadcasts and permission results act through the main
 * looper, so idle() runs before any state they change is asserted. The test that sets the system
 * property restores it and the AdConfigManager statics in a finally block, since these are static
 * and would carry into later tests in the same JVM.
 */
package com.app.quba.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.AdStack;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.base.AdConfigManager;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.mine.MineFragment;
import com.app.quba.mainhome.smallvideo.VideoRecommendFragment;
import com.app.quba.network.ApiClient;
import com.app.quba.testing.Backend;
import com.app.quba.user.UserInfoData;
import com.app.quba.utils.AccountManager;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The home screen: tabs, tab selection by broadcast, back key, permissions, expired session. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Per-test rule; its server() is used by the last test to expire the stored token on the
     * backend side.
     */
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts from the state Backend.signedOut sets up rather
     * than from a session left by an earlier test.
     */
    @Before
    public void signedOut() {
        Backend.signedOut();
    }

    /**
     * Starts guessLogin with a null argument and blocks through Backend.await until AccountManager
     * reports a login, so callers can rely on AccountManager.token right after it returns.
     */
    private static void guestLogin() throws Exception {
        AccountManager.getInstance().guessLogin(null);
        Backend.await(AccountManager::isLoggedIn);
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the tabs and pager
     * exist when this returns.
     */
    private QubaHomeActivity home() {
        return Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
    }

    /**
     * Runs every task already queued on the main looper; broadcasts and posted callbacks take
     * effect only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastSelectsTabsAndRedPacketTabNeedsLogin() {
        QubaHomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.view_pager);
        ViewGroup tabs = home.findViewById(R.id.bottom_navigation);
        // Four tabs and four pages; the broadcasts below show that index 3 is the person tab and
        // index 0 the feed.
        assertEquals(4, tabs.getChildCount());
        assertEquals(4, pager.getAdapter().getCount());

        AccountManager.sendSelectHomePage("key_person_center");
        // The selection arrives as a broadcast, so it is only delivered once the looper runs.
        idle();
        assertEquals(3, pager.getCurrentItem());
        AccountManager.sendSelectHomePage("key_feed_flow");
        idle();
        assertEquals(0, pager.getCurrentItem());

        // While signed out, tab 2 leaves the pager on page 0 and starts the login activity
        // instead.
        tabs.getChildAt(2).performClick();
        assertEquals(0, pager.getCurrentItem());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWXLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void backendReviewModeStartsTheThreeTabHomeWithTheVideoPager() throws Exception {
        ShadowChoreographer.setPaused(true); // the signed-in review-mode home runs endless animations
        // Set before anything is built; cleared in finally so later tests in the same JVM never
        // see it.
        System.setProperty("quba.review", "true");
        try {
            // the app's start fetched the common config before this backend was up: let that end, fetch again
            AdStack.settle();
            AdConfigManager.fetchCommonConfig();
            // Blocks until the refetch has set isCheckEnabled, before the launcher is started.
            Backend.await(() -> AdConfigManager.isCheckEnabled);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
            Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
            // Accepting the consent dialog lets the launcher go on to the home activity, whose
            // start intent awaitStarted catches while advancing the clock.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // Building from the caught intent gives the home the same extras the launcher put on
            // it.
            QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class, Screens.awaitStarted(QubaHomeActivity.class)).setup().get();
            Backend.await(AccountManager::isLoggedIn);

            ViewGroup tabs = home.findViewById(R.id.bottom_navigation);
            // Three tabs here, against four in the signed-out test; tab 1 carries the video label
            // and maps to pager page 1.
            assertEquals(3, tabs.getChildCount());
            assertTrue(Screens.texts(tabs.getChildAt(1)).contains("小视频"));
            tabs.getChildAt(1).performClick();
            ViewPager pager = home.findViewById(R.id.view_pager);
            assertEquals(1, pager.getCurrentItem());
            // getItem builds the fragment for a position, so the instanceof checks test what the
            // adapter maps each index to.
            FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
            assertTrue(pages.getItem(1) instanceof VideoRecommendFragment);
            assertTrue(pages.getItem(2) instanceof MineFragment);
        } finally {
            System.clearProperty("quba.review");
            // These statics outlive the test; resetting them keeps later tests on the default
            // configuration.
            AdConfigManager.isGameCheck = false;
            AdConfigManager.isCheckEnabled = false;
        }
    }

    @Test
    public void backOffersTheRewardVideoOnceThenNeedsADoublePress() throws Exception {
        // The reward-video offer is checked for a logged-in user, so log in before fetching the ad
        // config.
        guestLogin();
        // The ad config, as the app keeps it, names the reward video (slot 113) the dialog offers.
        JSONObject adConfig = Backend.call(ApiClient.getInstance().getVideoApi().getAdConfig("0"));
        // loadOnlineConfig on the next line reads the config from this preference file and key.
        PreferenceUtil.put(app, "file_config_data", "config", adConfig.getJSONObject("data").toString());
        AdManager.getInstance().loadOnlineConfig();
        // Guards the premise: with no code id for slot 113 the dialog under test would not be
        // exercised.
        assertFalse(TTAdHelper.getCodeId(113).isEmpty());
        // Set before the activity is built so the first back press offers the dialog.
        AccountManager.userInfo.showBackDialog = true;
        QubaHomeActivity home = home();

        home.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.dismiss();

        // The second press only shows the toast and starts nothing; the third, right after it,
        // starts an intent with CATEGORY_HOME.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        home.onBackPressed();
        Intent launcherHome = shadowOf(app).getNextStartedActivity();
        assertTrue(launcherHome.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void firstRunGuideAsksPermissionsGrantedOnesSaveOneLocationFix() {
        QubaHomeActivity home = home();
        // On a fresh install the first dialog is the guide; dismissing it leads to the permission
        // request once the looper runs.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.dismiss();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Both results below are delivered with this same request code.
        assertEquals(1, asked.requestCode);
        int[] results = new int[asked.requestedPermissions.length];

        // Denied: a new dialog replaces the guide, and the latitude read back is still the 0
        // default.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(1, asked.requestedPermissions, results);
        assertNotSame(guide, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0d, PreferenceUtil.get(app, "file_user_data", "location_latitude", 0d));

        // The permissions are granted in the shadow app too, so later permission checks pass; GPS
        // is enabled and a fix is queued for the location manager.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These values are compared within 1e-9 against what is stored after the granted result.
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(1, asked.requestedPermissions, results);
        idle();
        assertEquals(31.2304, (Double) PreferenceUtil.get(app, "file_user_data", "location_latitude", 0d), 1e-9);
        assertEquals(121.4737, (Double) PreferenceUtil.get(app, "file_user_data", "location_longitude", 0d), 1e-9);
    }

    @Test
    public void expiredTokenLogsOutAndShowsThePersonTab() throws Exception {
        guestLogin();
        // The token is expired only on the backend; the app still holds it when the home starts
        // and learns of the expiry from a request.
        backend.server().expireToken(AccountManager.token);
        QubaHomeActivity home = home();
        // Waits for the logout, then idles so queued main-looper work such as the toast and the
        // tab switch has run.
        Backend.await(() -> !AccountManager.isLoggedIn());
        idle();
        assertNull(AccountManager.token);
        assertEquals("token失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Page 3 is the person tab, as the broadcast test shows.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        // A fresh UserInfoData loaded from storage shows the token was cleared in what is
        // persisted, not only in memory.
        UserInfoData stored = new UserInfoData();
        stored.loadUserInfo();
        assertTrue(TextUtils.isEmpty(stored.getToken()));
    }
}
