package com.app.quba.mainhome.mine;

/**
 * The mine tab of the three-tab home (review mode); the same page as MineFragment2.
 */
public class MineFragment extends MineFragment2 {
}
