/*
 * Exercises the launcher activity, opened from a launcher intent: the first-run consent dialog
 * with its OK, reject and agreement-link paths, and the guest login when no session is stored.
 * Consent is tracked by the is_first_enter preference, which firstEnter reads with true as its
 * default. The reject test installs a SecurityManager that turns System.exit into an exception the
 * test can catch, and restores the previous manager afterwards.
 */
package com.app.quba.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.app.quba.R;
import com.app.quba.base.BaseConstants;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.testing.Backend;
import com.app.quba.user.UserInfoData;
import com.app.quba.utils.AccountManager;
import com.app.quba.webview.X5WebviewActivity;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** The launcher: privacy consent on first run, guest login, splash, then home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts signed out, which the guest-login test depends on.
     */
    @Before
    public void signedOut() {
        Backend.signedOut();
    }

    /**
     * Mimics a tap on the launcher icon: action MAIN with the LAUNCHER category, aimed explicitly
     * at the welcome activity.
     */
    private WelcomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeActivity.class);
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /**
     * Defaults to true when nothing is stored, so true means consent has not been recorded.
     */
    private Object firstEnter() {
        return PreferenceUtil.get(app, "file_user_data", "is_first_enter", true);
    }

    @Test
    public void privacyOkIsRememberedAndSplashEndsAtHome() throws Exception {
        WelcomeActivity welcome = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.dialog_ok).performClick();
        assertFalse(privacy.isShowing());
        // OK stores false, the value a later launch checks before showing the dialog.
        assertEquals(false, firstEnter());

        // awaitStarted advances the main looper, up to 20 s of app time, until the splash starts
        // the home.
        assertNotNull(Screens.awaitStarted(QubaHomeActivity.class));
        assertTrue(welcome.isFinishing());

        // The next start skips the dialog.
        launch();
        Dialog later = ShadowDialog.getLatestDialog();
        // Either no new dialog was created, so the latest is still the old one, or a new one
        // exists but is not showing.
        assertTrue(later == privacy || !later.isShowing());
    }

    @Test
    public void privacyRejectEndsTheProcessWithoutConsent() {
        launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // -1 marks that checkExit never ran; the handler overwrites it with the status it was
        // given.
        final int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        try {
            // checkExit throws so the JVM keeps running; the empty checkPermission overrides allow
            // everything else so the test itself is not blocked.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    exitStatus[0] = status;
                    throw new SecurityException("exit");
                }

                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }
            });
        } catch (UnsupportedOperationException e) {
            // Where the JVM refuses to install a SecurityManager, the test is skipped rather than
            // failed.
            assumeNoException("System.exit can only be caught on Java 17", e);
        }
        try {
            privacy.findViewById(R.id.dialog_reject).performClick();
            // Reached only if the click returns without calling System.exit.
            fail("reject must end the process");
        } catch (SecurityException expected) {
        } finally {
            // Restored even when the test fails, so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // Exit status 0, the dialog closed and the flag still true: rejecting records no consent.
        assertEquals(0, exitStatus[0]);
        assertFalse(privacy.isShowing());
        assertEquals(true, firstEnter());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        launch();
        // The fourth description view is the link; it opens the web activity on the agreement URL
        // while the dialog stays up.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_description4).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BaseConstants.userAgreementUrl, page.getStringExtra("url"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guestLoginRunsWhenNoSessionIsStored() throws Exception {
        launch();
        // No consent click is made here: the login follows from the launch itself.
        Backend.await(AccountManager::isLoggedIn);
        assertTrue(AccountManager.isGuess);
        // The session is kept for the next start.
        UserInfoData stored = new UserInfoData();
        stored.loadUserInfo();
        // The stored token equals the live one, so a later start can reuse the session.
        assertEquals(AccountManager.token, stored.getToken());
    }
}
