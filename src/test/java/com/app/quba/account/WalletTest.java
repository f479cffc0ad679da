/*
 * Robolectric tests of the wallet screen. They cover exchanging 100 coins for cash, refreshing the
 * history after the activity is recreated, paging the coin income list at its end both online and
 * offline, the pull-down spinner when offline, and the empty state. Coins come from reward calls
 * to the backend, and answers are awaited with Backend.await. The main looper is idled wherever
 * the list scrolls. List counts include a footer row, so n entries show as n + 1 items.
 */
package com.app.quba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.WalletActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.app.quba.view.CoinCashDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    @After
    public void signedOut() throws Exception {
        Accounts.signedOut();
    }

    private static String text(WalletActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A task reward of 100 coins, enough for the smallest exchange. */
    private static void earnHundredCoins() throws Exception {
        AccountManager.getInstance().receiveTaskReward("watch_ad_video", null);  // 100 coins
        // The cached userInfo is fetched again on each poll until it shows the 100 coins the
        // server granted.
        Backend.await(() -> {
            AccountManager.getInstance().refreshUserInfo();
            return AccountManager.userInfo.coin == 100;
        });
    }

    @Test
    public void coinsExchangeToCashAndShowInTheIncomeHistory() throws Exception {
        Accounts.phoneLogin(backend, "13800006666");
        earnHundredCoins();
        // visible() attaches the window, so clicks and list layout behave as they would on screen.
        WalletActivity page = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        Backend.await(() -> "100".equals(text(page, R.id.tv_qubi_amount)));
        assertEquals("0.00", text(page, R.id.tv_balance_amount));

        page.findViewById(R.id.tv_coin_to_cash).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CoinCashDialog);
        dialog.findViewById(R.id.tv_ok).performClick();
        // The smallest exchange turns 100 coins into 0.01 cash, leaving 0 coins.
        Backend.await(() -> "0.01".equals(text(page, R.id.tv_balance_amount)));
        assertEquals("0", text(page, R.id.tv_qubi_amount));

        // coin income tab: the reward and the exchange, newest first
        RecyclerView rows = page.findViewById(R.id.coin_recycler);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // With entries present, the empty view stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void afterTheWalletIsRecreatedAnExchangeRefreshesTheShownHistory() throws Exception {
        Accounts.phoneLogin(backend, "13800006767");
        earnHundredCoins();
        // recreate() destroys and rebuilds the activity, so the list found here belongs to the new
        // instance.
        WalletActivity page = Robolectric.buildActivity(WalletActivity.class).setup().visible().recreate().get();
        RecyclerView rows = page.findViewById(R.id.coin_recycler);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);  // the reward and the footer

        page.findViewById(R.id.tv_coin_to_cash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The 3 items are the reward, the exchange row, and the footer.
        Backend.await(() -> rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void historyLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        Accounts.phoneLogin(backend, "13800005656");
        for (int i = 0; i < 11; i++) {  // eleven coin rewards: a full page of 10 and one more
            Backend.call(ApiClient.getInstance().getVideoApi().claimDailyReward(i < 10 ? "redpacket_ad_video" : "circle_ad_video"));
        }
        WalletActivity page = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        RecyclerView rows = page.findViewById(R.id.coin_recycler);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 11);  // 10 rows + footer
        Backend.network(null);  // the end reached offline asks for nothing
        // Position 10 is the footer, the last of 11 items. Idling for 1 s lets the scroll finish
        // and any load start.
        rows.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(11, rows.getAdapter().getItemCount());

        Backend.network(ConnectivityManager.TYPE_WIFI);  // back online, the end loads the next page
        // Scrolling away to 5 and back gives the list a fresh arrival at its end, since the
        // offline visit had already left it there.
        rows.smoothScrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.smoothScrollToPosition(10);
        // The looper is idled inside the poll so the next page's answer is delivered on the main
        // thread. The 12 items are the 11 rewards plus the footer.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getAdapter().getItemCount() == 12;
        });
    }

    @Test
    public void offlineTheHistoryStopsItsPullDownSpinner() throws Exception {
        Accounts.phoneLogin(backend, "13800007878");
        // Going offline before the page is built means its first load runs with no network.
        Backend.network(null);
        WalletActivity page = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner is taken as the refresh layout's first child. It must end GONE rather than
        // keep spinning.
        View spinner = ((ViewGroup) page.findViewById(R.id.coin_swpier)).getChildAt(0);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void newUserSeesAnEmptyIncomeHistory() throws Exception {
        Accounts.phoneLogin(backend, "13800007777");
        WalletActivity page = Robolectric.buildActivity(WalletActivity.class).setup().visible().get();
        // A new account has no coin income, so the empty view shows and the list is hidden.
        Backend.await(() -> page.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.coin_recycler).getVisibility());
    }
}
