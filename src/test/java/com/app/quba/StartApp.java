package com.app.quba;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.shell.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.time.Duration;

import localbackend.LocalBackend;

/**
 * Starts the app as a user would (README: mvn -o -q test -Dtest=StartApp): the local backend on
 * localhost with the app pointed at it, the launcher intent, the privacy dialog accepted, the
 * splash waited out, the home screen with each of its tabs. Prints every screen it passes and
 * writes a screenshot of the home screen to target/home.png. Not part of the normal test run
 * (its name does not end in Test): drawing needs Robolectric's native graphics (x86_64 Linux,
 * macOS, Windows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start();
        System.setProperty("quba.server", backend.baseUrl());
        System.out.println("LocalBackend at " + backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("quba.server");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Native graphics resolves its java.nio classes on first buffer use; do that here on the
        // main thread, before Glide decodes images on its own threads (which cannot resolve them).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        System.out.println(Screens.describe(welcome));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println(Screens.describe(welcome) + "  (splash)");

        Intent toHome = Screens.awaitStarted(QubaHomeActivity.class);
        assertNotNull("the splash did not go home", toHome);
        QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class, toHome).setup().get();
        settle();
        System.out.println(Screens.describe(home));

        ViewGroup tabs = home.findViewById(R.id.bottom_navigation);
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            settle();
            Intent other = shadowOf(app).getNextStartedActivity();
            System.out.println("tab " + i + ": " + Screens.describe(home)
                    + (other == null ? "" : "\n  opened " + other.getComponent().getShortClassName()));
        }
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        settle();

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screenshot: " + png.getAbsolutePath());
        System.out.println("analytics uploads received by the backend: " + backend.received("/api/v1/analytics/upload"));
    }

    /** Lets the backend's answers arrive and the app's timers run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
