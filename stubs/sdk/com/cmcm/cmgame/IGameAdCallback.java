// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IGameAdCallback): ads shown inside games.
package com.cmcm.cmgame;

public interface IGameAdCallback {
    void onGameAdAction(String gameId, int adType, int action, String extra);
}
