/*
 * Robolectric test of TinyRedPackManager. Requesting packets for an anchor view opens a popup
 * whose grid lists the packets. Opening one shows a reward dialog and sends a refresh_redtask
 * local broadcast, which the test counts with its own receiver. A later request starts a
 * countdown, read through the manager's static nextExpireTime and remainingTime. logout dismisses
 * the popup and clears the static token, because the singleton and the token outlive a single
 * test.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.luckywheel.smallredpacket.TinyRedPackManager;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The tiny red packets popup: list, countdowns, open → reward dialog → refresh. */
@RunWith(RobolectricTestRunner.class)
public class TinyRedPackTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void logout() {
        // The manager is a singleton, so a popup left open would carry over into the next test.
        TinyRedPackManager.getInstance().dismissPopup();
        AccountManager.token = null;
    }

    @Test
    public void packetsPopUpOpenAndCountDown() throws Exception {
        AdStack.guest();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The anchor is made the page's content so that the popup has an attached view to show
        // against.
        FrameLayout anchor = new FrameLayout(page);
        page.setContentView(anchor);
        final int[] refreshed = new int[1];
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts refresh broadcasts; opening packet 1 must produce exactly one.
                refreshed[0]++;
            }
        }, new IntentFilter("refresh_redtask"));

        TinyRedPackManager.getInstance().requestPackets(page, anchor);
        // The popup appears only after the packet list comes back from the backend, so wait for
        // Robolectric's latest-popup record.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = popup.getContentView().findViewById(R.id.tiny_pack_gird_item);
        // Lets the grid lay out its rows before the count and the findViewByPosition lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The stub backend returns four packets.
        assertEquals(4, grid.getAdapter().getItemCount());

        View first = grid.getLayoutManager().findViewByPosition(0);
        first.performClick(); // open packet 1
        Backend.await(() -> refreshed[0] == 1);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertNotNull(reward);
        assertTrue(reward.isShowing());

        // packet 1 now waits for its next turn, and its countdown runs
        TinyRedPackManager.getInstance().requestPackets(page, anchor);
        // Long.MAX_VALUE means no expiry has been set yet, so a change shows that the second
        // request's reply arrived.
        Backend.await(() -> TinyRedPackManager.nextExpireTime != Long.MAX_VALUE);
        long before = TinyRedPackManager.remainingTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three simulated seconds must lower remainingTime, which shows the countdown ticks on the
        // main looper.
        assertTrue(TinyRedPackManager.remainingTime < before);
    }
}
