package net.velmenex.tv.common.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.PackageManager;

import net.velmenex.tv.common.lib.permission.PermissionHelper;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionDenied;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionGranted;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionNeverAskAgain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionHelperTest {

    private static final String[] PERMS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"};
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    public static class Target extends Activity {
        final StringBuilder calls = new StringBuilder();

        @OnPermissionGranted(requestCode = 1)
        private void granted1() { calls.append("granted1 "); }

        @OnPermissionDenied(requestCode = 1)
        private void denied1() { calls.append("denied1 "); }

        @OnPermissionNeverAskAgain(requestCode = 1)
        private void never1() { calls.append("never1 "); }

        @OnPermissionGranted(requestCode = 2)
        private void granted2() { calls.append("granted2 "); }
    }

    /** A plain object (no rationale to ask about) that is not an Activity. */
    static class PlainTarget {
        final StringBuilder calls = new StringBuilder();

        @OnPermissionDenied(requestCode = 1)
        private void denied1() { calls.append("denied1 "); }
    }

    @Test
    public void resultGoesToTheMethodAnnotatedForItsCodeAndOutcome() {
        Target activity = Robolectric.buildActivity(Target.class).setup().get();
        PermissionHelper.onRequestPermissionsResult(activity, 1, PERMS, new int[]{G, G});
        PermissionHelper.onRequestPermissionsResult(activity, 2, PERMS, new int[]{G, G});
        PermissionHelper.onRequestPermissionsResult(activity, 3, PERMS, new int[]{G, G});
        // Denied with no rationale to show: the user chose "don't ask again".
        PermissionHelper.onRequestPermissionsResult(activity, 1, PERMS, new int[]{G, D});
        assertEquals("granted1 granted2 never1 ", activity.calls.toString());

        PlainTarget plain = new PlainTarget();
        PermissionHelper.onRequestPermissionsResult(plain, 1, PERMS, new int[]{D, G});
        assertEquals("denied1 ", plain.calls.toString());
    }

    @Test
    public void requestOfGrantedPermissionsCallsGrantedAtOnce() {
        Target activity = Robolectric.buildActivity(Target.class).setup().get();
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(PERMS);
        PermissionHelper.with(activity).setRequestCode(2).permissions(PERMS).request();
        assertEquals("granted2 ", activity.calls.toString());
    }
}
