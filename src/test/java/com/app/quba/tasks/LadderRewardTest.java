/*
 * Checks the ladder reward view on its own: it is attached to a signed-in home, given a page name
 * and loaded with the ladder video source. The test waits for the claim area to show, claims it,
 * and compares the amount on the button with the coins the backend actually added. It then waits
 * for the video offer that follows and checks that tapping it starts LadderDrawAdActivity.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.ad.LadderDrawAdActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.testing.Backend;
import com.app.quba.view.LadderRewardView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The time-slot (ladder) reward widget: claimable, claim, then the video offer while it waits. */
@RunWith(RobolectricTestRunner.class)
public class LadderRewardTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void pauseFrames() {
        // The page runs endless animations: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void claimThenWaitWithTheVideoOffer() throws Exception {
        Tasks.login(backend);
        QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        LadderRewardView ladder = new LadderRewardView(home);
        home.addContentView(ladder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The page name is set before loadReward; the claim area is shown only once the load has
        // answered, hence the wait below.
        ladder.setPage("test");
        ladder.loadReward(LadderRewardView.ladderVideoSource);
        View reward = ladder.findViewById(R.id.layout_ladder_reward);
        Tasks.await(() -> reward.getVisibility() == View.VISIBLE);
        // The label is read before the claim so it can be compared with the real coin change
        // afterwards.
        String button = ((TextView) ladder.findViewById(R.id.tv_coin_num)).getText().toString();

        long coin = (Long) backend.account("coin");
        reward.performClick();
        Tasks.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The label must be the prefix, the number of coins just added, then the suffix; a 50-coin
        // gain must read 领取50金币.
        assertEquals("领取" + ((Long) backend.account("coin") - coin) + "金币", button);

        View ad = ladder.findViewById(R.id.layout_ladder_ad);
        // After the claim the view switches to the video offer.
        Tasks.await(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        assertNotNull(Tasks.started(LadderDrawAdActivity.class));
    }
}
