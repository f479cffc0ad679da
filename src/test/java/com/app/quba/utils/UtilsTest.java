package com.app.quba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.config.PrefSwitchManager;
import com.app.quba.guide.UserPrefObserver;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.task.question.TaskReward;
import com.google.gson.Gson;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestSignIsTheMd5OfPathTimeAndNonce() throws Exception {
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("/api/v1/user/info1700000000n-1".getBytes("UTF-8"))));
        assertEquals(expected, DeviceInfo.getInstance().md5Sign("/api/v1/user/info", "1700000000", "n-1"));
    }

    @Test
    public void deviceInfoSendsTheLocationTheHomeScreenSaved() {
        assertEquals("", DeviceInfo.getInstance().latitude);
        // As QubaHomeActivity.requestLocation stores a fix.
        PreferenceUtil.put(app, "file_user_data", "location_latitude", 39.9042d);
        PreferenceUtil.put(app, "file_user_data", "location_longitude", 116.4074d);
        assertEquals("39.9042", DeviceInfo.getInstance().latitude);
        assertEquals("116.4074", DeviceInfo.getInstance().longitude);
    }

    @Test
    public void switchesReadWhatThePrivacyOkAndTheGuideSave() {
        List<Boolean> privacy = new ArrayList<>();
        List<Boolean> guide = new ArrayList<>();
        PrefSwitchManager.getInstance().addListener("personal_privacy", privacy::add);
        UserPrefObserver.getInstance().addListener("first_guess_reward_guid", guide::add);
        PrefSwitchManager.getInstance().notifyPrefChanged("personal_privacy");
        UserPrefObserver.getInstance().notifyPrefChanged("first_guess_reward_guid");
        // What WelcomeActivity's privacy OK and QubaHomeActivity's login state save.
        PreferenceUtil.put(app, "file_user_data", "is_first_enter", false);
        PreferenceUtil.put(app, "file_user_data", "first_guess_reward_guid", false);
        PrefSwitchManager.getInstance().notifyPrefChanged("personal_privacy");
        PrefSwitchManager.getInstance().notifyPrefChanged("first_guess_reward_guid");
        PrefSwitchManager.getInstance().removeListener("personal_privacy");
        PrefSwitchManager.getInstance().notifyPrefChanged("personal_privacy");
        assertEquals(Arrays.asList(true, false), privacy);
        assertEquals(Arrays.asList(true, false), guide);
    }

    @Test
    public void dialogButtonsDoWhatTheCallersExpect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AppContextHolder.getInstance().getCurrentActivity());

        List<Integer> clicked = new ArrayList<>();
        Dialog privacy = DialogHelper.showProtectedDialog(activity, v -> clicked.add(v.getId()));
        privacy.show();
        for (int id : new int[]{R.id.dialog_ok, R.id.dialog_reject, R.id.dialog_description4}) {
            privacy.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList(R.id.dialog_ok, R.id.dialog_reject, R.id.dialog_description4), clicked);

        boolean[] exited = {false};
        Dialog quit = DialogHelper.showQuitAppDialog("再看一个视频", 113, "领海量金币", false, v -> exited[0] = true);
        quit.show();
        quit.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(exited[0]);
        assertFalse(quit.isShowing());

        // Lucky wheel coin prize: no video to watch, so the button starts the next spin.
        List<String> wheel = new ArrayList<>();
        Dialog red = DialogHelper.showRedOpenDialog("恭喜获得", 50, "继续抽奖", 108, true, false, 3, 0, new AdManager.AdActionListener() {
            @Override
            public void onAdClose() {
                wheel.add("close");
            }

            @Override
            public void onAdClick() {
                wheel.add("click");
            }
        });
        red.show();
        assertEquals("+50金币", text(red.findViewById(R.id.reward_amount)));
        red.findViewById(R.id.reward_button).performClick();
        assertEquals(Arrays.asList("click"), wheel);

        StringBuilder answers = new StringBuilder();
        DialogHelper.RewardDialogCallback quiz = new DialogHelper.RewardDialogCallback() {
            public void onAccept() { answers.append("relive "); }
            public void onFinish2() { answers.append("next "); }
            public void onSkip() { answers.append("take "); }
            public void onRetry() { answers.append("double "); }
        };
        DialogHelper.showAnswerResult(activity, new Gson().fromJson("{is_right:1,reward:30,reward_type:coin,isShowAd:true,"
                + "btn_info:{str:'翻倍领取',desc:'答对了',next_desc:'下一题'}}", TaskReward.class), quiz);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("+30金币", text(result.findViewById(R.id.reward_amount)));
        assertEquals("翻倍领取", text(result.findViewById(R.id.reward_button)));
        result.findViewById(R.id.reward_next).performClick();
        DialogHelper.showAnswerResult(activity, new Gson().fromJson("{is_right:0,isShowAd:false}", TaskReward.class), quiz);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.reward_button).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_close).performClick();
        assertEquals("take next ", answers.toString());

        DialogHelper.showGuideTaskDialog(activity, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(QubaHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("game_pass_task", home.getStringExtra("from"));

        DialogHelper.showWxLoginDialog(app);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWXLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        DialogHelper.showCoinToast(50, "签到奖励");
        assertEquals("+50金币", text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_amount)));

        Dialog drawExit = DialogHelper.showDrawExitDialog(5, 0);
        drawExit.show();
        drawExit.findViewById(R.id.dialog_ok).performClick();
        assertFalse(activity.isFinishing());
        drawExit.show();
        drawExit.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
