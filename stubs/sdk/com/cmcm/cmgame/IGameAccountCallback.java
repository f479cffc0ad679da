// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IGameAccountCallback): a new game account to keep.
package com.cmcm.cmgame;

public interface IGameAccountCallback {
    void onGameAccount(String loginInfo);
}
