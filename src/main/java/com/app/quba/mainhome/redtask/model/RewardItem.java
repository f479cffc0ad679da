package com.app.quba.mainhome.redtask.model;

/**
 * One day's reward of the seven-day sign-in (rewardList[] of the daily_checkin task).
 */
public class RewardItem {
    public int coin;
}
