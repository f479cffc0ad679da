/*
 * Checks coin, cash and task rules through ApiClient against the local backend, with each test
 * logged in as a fresh guest. The tests chain endpoints and follow the totals across them. Signing
 * pays 50 coins and a watched ad pays 100. Coins exchange at 100 per fen. Withdrawals lower the
 * balance. Quiz, red-packet and wheel rewards pay only once or on a countdown. The token set by
 * AccountApiTest.guest is cleared after each test.
 */
package com.app.quba.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.app.quba.model.CashInfo;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coins, cash and task rules through ApiClient against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class RewardApiTest {

    @Rule
    public Backend backend = new Backend();

    private ApiService api;

    @Before
    public void login() throws Exception {
        api = ApiClient.getInstance().getVideoApi();
        // The guest login stores its token in AccountManager.token, and every call below depends
        // on it.
        AccountApiTest.guest();
    }

    @After
    public void logout() {
        AccountManager.token = null;
    }

    /**
     * Reads the coin total from the user-info answer.
     */
    private long coins() throws Exception {
        return Backend.call(api.getUserInfo()).getJSONObject("data").getLong("coin");
    }

    @Test
    public void signInAndTasksPayOnceAndWriteIncomeRows() throws Exception {
        assertEquals(1, Backend.call(api.doSign()).getInt("code"));
        assertNotEquals(1, Backend.call(api.doSign()).getInt("code"));
        assertEquals(100, Backend.call(api.claimDailyReward("watch_ad_video")).getJSONObject("data").getInt("coin"));
        assertNotEquals(1, Backend.call(api.claimDailyReward("watch_ad_video")).getInt("code")); // cooldown
        // Signing paid 50 and the ad paid 100, so the total is 150. Both repeat calls were refused
        // and added nothing.
        assertEquals(150, coins());

        JSONArray rows = Backend.call(api.getIncomeList("1", "10", "0")).getJSONObject("data").getJSONArray("rows");
        assertEquals(2, rows.length());
        // Two income rows, one per payment, with the first row holding the 100-coin ad reward.
        assertEquals(100, rows.getJSONObject(0).getInt("coin"));

        JSONObject info = Backend.call(api.getUserInfo()).getJSONObject("data");
        assertEquals(1, info.getInt("isSign"));
        assertEquals(1, info.getInt("signedDays"));
    }

    @Test
    public void redPacketOpensThenCountsDown() throws Exception {
        assertEquals(1, Backend.call(api.openRedPacket("1")).getInt("code"));
        assertNotEquals(1, Backend.call(api.openRedPacket("1")).getInt("code"));
        JSONObject packets = Backend.call(api.getTaskInfo()).getJSONObject("data").getJSONArray("tasks").getJSONObject(0);
        assertTrue(packets.getJSONArray("redPacketList").getJSONObject(0).getInt("countdown") > 0);
        // After packet 1 is opened, the first listed packet shows a running countdown while the
        // second still reads 0.
        assertEquals(0, packets.getJSONArray("redPacketList").getJSONObject(1).getInt("countdown"));
    }

    @Test
    public void coinsExchangeAtTheRateAndCashIsWithdrawn() throws Exception {
        Backend.call(api.doSign());                                              // 50 coins
        // 50 coins are worth less than 1 fen, so that exchange must be refused.
        assertNotEquals(1, Backend.call(api.exchangeToCash(50)).getInt("code")); // < 1 fen
        Backend.call(api.claimDailyReward("watch_ad_video"));                    // 150 coins
        JSONObject value = Backend.call(api.exchangeToCash(150)).getJSONObject("data");
        assertEquals(50, value.getLong("qv"));                                   // 100 coins = 1 fen
        // 150 coins at 100 per fen must give rmb 1 and qv 50.
        assertEquals(1, value.getLong("rmb"));

        Backend.call(api.claimDailyReward("new_userTask_gameLargeReward"));      // +30 fen
        final CashInfo[] wallet = new CashInfo[1];
        TypedCallback<CashInfo> cb = new TypedCallback<CashInfo>() {
            @Override
            public void onSuccess(CashInfo result) {
                wallet[0] = result;
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        cb.setTypeToken(new TypeToken<TypedCallback.ApiResult<CashInfo>>() { });
        api.getWallet().enqueue(cb);
        Backend.await(() -> wallet[0] != null);
        // The wallet holds the 1 fen from the exchange plus the 30 fen reward, which makes 31.
        assertEquals(31, wallet[0].getRmb());

        JSONObject done = Backend.call(api.payTransfer(30, "new30", "", 0, 0, 0, 0, 0, 0, "", 0, 0, "s"));
        assertTrue(done.getJSONObject("data").getBoolean("status"));
        // Withdrawing 30 of the 31 fen leaves a balance of 1.
        assertEquals(1, Backend.call(api.getUserInfo()).getJSONObject("data").getLong("balance"));
        // the next withdrawal asks for the verify code it shows
        String verifyNo = Backend.call(api.getPayConfig()).getJSONObject("data").getString("verifyNo");
        assertEquals(4, verifyNo.length());
        // The code must be four characters, and a further withdrawal of 30 that passes it must
        // still be refused.
        assertNotEquals(1, Backend.call(api.payTransfer(30, "new30", verifyNo, 0, 0, 0, 0, 0, 0, "", 0, 0, "s")).getInt("code"));
    }

    @Test
    public void quizWrongAnswerIsMaskedOnReliveAndRightOneLevelsUp() throws Exception {
        JSONObject q = Backend.call(api.getMusicQuestions("0", "")).getJSONObject("data");
        String qid = q.getString("question_id");
        JSONArray answers = q.getJSONArray("answer_list");
        JSONObject first = Backend.call(api.submitMusicAnswer(qid, answers.getJSONObject(0).getString("id"))).getJSONObject("data");
        // If the first pick was right, answer 0 is kept. Otherwise answer 1 is taken as the right
        // one.
        String right = answers.getJSONObject(first.getInt("is_right") == 1 ? 0 : 1).getString("id");
        if (first.getInt("is_right") == 0) {
            JSONObject relive = Backend.call(api.getMusicQuestions("1", qid)).getJSONObject("data");
            // On a relive request, the answer picked wrongly comes back marked with wrong_mask 1.
            assertEquals(1, relive.getJSONArray("answer_list").getJSONObject(0).getInt("wrong_mask"));
            JSONObject ok = Backend.call(api.submitMusicAnswer(qid, right)).getJSONObject("data");
            assertEquals(1, ok.getInt("is_right"));
            first = ok;
        }
        // A right answer raises music_level to 1.
        assertEquals(1, Backend.call(api.getMusicQuestions("0", "")).getJSONObject("data").getInt("music_level"));
        String adQid = first.getJSONObject("ad_reward_info").getString("question_id");
        assertEquals(first.getInt("reward"), Backend.call(api.completeQuestionAdAward("double", adQid)).getJSONObject("data").getInt("coin"));
        // The double claim must pay exactly the quiz reward, and a second claim for the same
        // question must be refused.
        assertNotEquals(1, Backend.call(api.completeQuestionAdAward("double", adQid)).getInt("code"));
    }

    @Test
    public void wheelSpinsCountDownAndBoxNeedsItsNumber() throws Exception {
        java.lang.reflect.Field random = localbackend.LocalBackend.class.getDeclaredField("random");
        random.setAccessible(true);
        // Seeding the server's private random field with 7 makes the weighted draws repeat from
        // run to run.
        random.set(backend.server(), new java.util.Random(7)); // the server draws each coin win by the sectors' weights
        assertEquals(20, Backend.call(api.getTurntableInfo()).getJSONObject("data").getInt("remain"));
        java.util.Set<Integer> won = new java.util.TreeSet<>();
        for (int spin = 1; spin <= 5; spin++) {
            JSONObject coin = Backend.call(api.getTurntableReward("coin", true)).getJSONObject("data");
            // Each spin lowers remain by one from 20, so after spin 5 it reads 15.
            assertEquals(20 - spin, coin.getInt("remain"));
            won.add(coin.getInt("coin"));
        }
        // The five wins must include more than one distinct value, and every win must be one of
        // the listed sector values.
        assertTrue(won.size() > 1 && java.util.Arrays.asList(10, 20, 30, 50, 100, 200).containsAll(won));
        String no = Backend.call(api.getTurntableReward("box", false)).getJSONObject("data").getString("randomNo");
        assertNotEquals(1, Backend.call(api.getTurntableRewardVerified("box", true, "bad")).getInt("code"));
        // The box pays out only when given the randomNo that the unverified call returned; the
        // value "bad" is refused.
        assertTrue(Backend.call(api.getTurntableRewardVerified("box", true, no)).getJSONObject("data").getInt("coin") > 0);
        long total = Backend.call(api.getTurntableInfo()).getJSONObject("data").getLong("totalReward");
        // The turntable's totalReward must equal the first entry of the day rank, the only guest
        // playing.
        assertEquals(total, Backend.call(api.getTurntableRankList()).getJSONObject("data")
                .getJSONArray("dayRank").getJSONObject(0).getLong("totalcoin"));
    }
}
