// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IGameExitInfoCallback): what a game reports when it is left (JSON).
package com.cmcm.cmgame;

public interface IGameExitInfoCallback {
    void gameExitInfoCallback(String exitInfo);
}
