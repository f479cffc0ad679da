/*
 * with(activity) starts a builder that collects a request code and permissions. request() checks
 * them through PermissionUtil and either reports a grant at once or asks the system for the
 * missing ones. The system's answer comes back through the static onRequestPermissionsResult,
 * which picks one of three outcomes. invoke then calls the target's method that carries that
 * outcome's annotation with a matching request code, found by reflection over the class and its
 * superclasses.
 */
package net.velmenex.tv.common.lib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import net.velmenex.tv.common.lib.permission.annotation.OnPermissionDenied;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionGranted;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions and hands the outcome to the target's methods annotated with
 * OnPermissionGranted / OnPermissionDenied / OnPermissionNeverAskAgain for the request code.
 * The Activity forwards its onRequestPermissionsResult to {@link #onRequestPermissionsResult}.
 */
public class PermissionHelper {

    private final Activity activity;
    private int requestCode;
    /**
     * Starts empty, so request() with no permissions set finds nothing denied and goes straight to
     * the granted method.
     */
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * Defaults to 0 when never set. It must match the annotations' requestCode for any annotated
     * method to be called.
     */
    public PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions not yet granted; when all are granted already, the granted
     * method is called at once.
     */
    public void request() {
        List<String> denied = PermissionUtil.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, OnPermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * All granted: OnPermissionGranted. Otherwise, when the target is an Activity that may no
     * longer show the rationale for a denied permission (the user chose "don't ask again"):
     * OnPermissionNeverAskAgain; else OnPermissionDenied.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Walks both arrays up to the shorter length, so an empty result, as when the request is
        // cancelled, leaves denied empty and counts as granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            invoke(target, OnPermissionGranted.class, requestCode);
            return;
        }
        // A non-Activity target gets no rationale check, so any denial goes to OnPermissionDenied.
        if (target instanceof Activity) {
            for (String permission : denied) {
                // One denied permission without a rationale is enough: if A is denied normally and
                // B with don't ask again, OnPermissionNeverAskAgain is called.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission)) {
                    invoke(target, OnPermissionNeverAskAgain.class, requestCode);
                    return;
                }
            }
        }
        invoke(target, OnPermissionDenied.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Checks the target's own class first, then climbs up to but not into Object, so methods
        // declared in a base activity are found too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                // Only the first matching method is called and the search then stops; if none
                // matches, nothing happens.
                if (annotation != null && requestCode(annotation) == requestCode) {
                    try {
                        // Allows private methods. Annotated methods must take no parameters since
                        // none are passed, and any reflection failure or exception from the method
                        // surfaces as a RuntimeException.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Anything that is neither granted nor denied is read as OnPermissionNeverAskAgain, which
     * holds because invoke only looks up these three types.
     */
    private static int requestCode(Annotation annotation) {
        if (annotation instanceof OnPermissionGranted) {
            return ((OnPermissionGranted) annotation).requestCode();
        } else if (annotation instanceof OnPermissionDenied) {
            return ((OnPermissionDenied) annotation).requestCode();
        }
        return ((OnPermissionNeverAskAgain) annotation).requestCode();
    }
}
