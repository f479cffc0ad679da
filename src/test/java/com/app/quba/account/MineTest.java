/*
 * Robolectric tests of the Mine tab, hosted alone in a bare FragmentActivity. They cover the guest
 * login entry, a logged-in user's profile and balances, the withdraw grids after the token
 * expires, and settings through to profile editing and logout. Users log in through
 * Accounts.phoneLogin, and the tests expect the nickname to be 用户 followed by the number's last
 * four digits, so 13800008888 shows as 用户8888. Screens the tab opens are rebuilt from the intents
 * that Accounts.started returns.
 */
package com.app.quba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.SettingActivity;
import com.app.quba.login.AppLoginActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.mine.MineFragment2;
import com.app.quba.personal.EditUserNameActivity;
import com.app.quba.personal.UserInfoActivity;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    @After
    public void signedOut() throws Exception {
        Accounts.signedOut();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists by the time the method
     * returns.
     */
    private static MineFragment2 mineTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment2 mine = new MineFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    private static String text(MineFragment2 mine, int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void guestTapsLoginAndReachesWeChatThenPhoneLogin() throws Exception {
        MineFragment2 mine = mineTab();
        View login = mine.getView().findViewById(R.id.tv_unlogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // Logging in from the tab opens the WeChat login screen first. Its WeChat button then
        // leads on to the phone login screen.
        AppWXLoginActivity wx = Robolectric.buildActivity(AppWXLoginActivity.class, Accounts.started(AppWXLoginActivity.class)).setup().get();
        wx.findViewById(R.id.btn_login_with_wechat).performClick();
        assertNotNull(Accounts.started(AppLoginActivity.class));
    }

    @Test
    public void userSeesProfileAndBalancesButTooFewCoinsToExchange() throws Exception {
        Accounts.phoneLogin(backend, "13800008888");
        MineFragment2 mine = mineTab();
        assertEquals("用户8888", text(mine, R.id.tv_nickname));
        // A new account starts with 0 coins and a cash balance shown with two decimals, 0.00.
        assertEquals("0", text(mine, R.id.tv_coin));
        assertEquals("0.00", text(mine, R.id.tv_balance));
        // The withdraw grid fills from the backend asynchronously, so the test waits for its 3
        // items rather than asserting them at once.
        Backend.await(() -> ((androidx.recyclerview.widget.RecyclerView) mine.getView()
                .findViewById(R.id.tv_nomal_withdraw_recycler)).getAdapter().getItemCount() == 3);
        mine.getView().findViewById(R.id.tv_exchange_btn).performClick();
        // With 0 coins, the exchange is refused with a toast.
        assertEquals("当前金币不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheTokenExpiredTheMineTabStillShowsTheWithdrawGrids() throws Exception {
        Accounts.phoneLogin(backend, "13800007777");
        // The server expires the token while the app still holds it. The tab must still fill both
        // grids, with 2 and 3 items, and show the ad progress as 0/7.
        backend.server().expireToken(AccountManager.token);
        MineFragment2 mine = mineTab();
        Backend.await(() -> grid(mine, R.id.tv_person_recycler) == 2 && grid(mine, R.id.tv_nomal_withdraw_recycler) == 3);
        assertEquals("0/7", text(mine, R.id.tv_ad_progress));
    }

    private static int grid(MineFragment2 mine, int id) {
        return ((RecyclerView) mine.getView().findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void settingsOpenTheProfileAndLogOut() throws Exception {
        Accounts.phoneLogin(backend, "13800009999");
        MineFragment2 mine = mineTab();
        mine.getView().findViewById(R.id.setting_icon).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, Accounts.started(SettingActivity.class)).setup().get();

        settings.findViewById(R.id.page_userinfo).performClick();
        // The controller is kept so the profile page can be paused and stopped while the nickname
        // editor is open, then restarted afterwards, as going back to it would do.
        ActivityController<UserInfoActivity> profilePage = Robolectric.buildActivity(UserInfoActivity.class, Accounts.started(UserInfoActivity.class)).setup();
        UserInfoActivity profile = profilePage.get();
        profile.findViewById(R.id.page_nickname).performClick();
        profilePage.pause().stop();
        EditUserNameActivity edit = Robolectric.buildActivity(EditUserNameActivity.class, Accounts.started(EditUserNameActivity.class)).setup().get();
        EditText name = edit.findViewById(R.id.et_nickname);
        assertEquals("用户9999", name.getText().toString());
        name.setText("新名字");
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("新名字", AccountManager.userInfo.nickname);
        // Resuming the profile page must re-read the nickname, so the nickname row's tips text
        // shows the saved name.
        profilePage.restart().start().resume();
        assertEquals("新名字", ((TextView) profile.findViewById(R.id.page_nickname).findViewById(R.id.tv_tips)).getText().toString());

        // Logging out from settings also updates the Mine tab that is still alive in its host,
        // which shows the login entry again.
        settings.findViewById(R.id.tv_logout).performClick();
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.tv_unlogin).getVisibility());
    }
}
