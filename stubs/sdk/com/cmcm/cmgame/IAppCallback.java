// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IAppCallback): a game in the list was tapped.
package com.cmcm.cmgame;

public interface IAppCallback {
    void gameClickCallback(String gameName, String gameId);
}
