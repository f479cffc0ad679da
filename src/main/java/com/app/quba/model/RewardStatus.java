package com.app.quba.model;

import java.io.Serializable;

/**
 * Egg reward state of the detail page: count of eggs still to be found today.
 */
public class RewardStatus implements Serializable {
    private int count;

    public int getCount() {
        return count;
    }
}
