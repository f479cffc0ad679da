// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IGamePlayTimeCallback): how long a game was played.
package com.cmcm.cmgame;

public interface IGamePlayTimeCallback {
    void gamePlayTimeCallback(String gameId, int playTimeInSeconds);
}
