/*
 * Serializable model of a sign-in state: the reward amount, the current level, one linked game and
 * the list of days. It and both nested classes expose getters only, with no setters or
 * constructors that fill fields.
 */
package com.app.quba.model;

import java.io.Serializable;
import java.util.List;

public class SignInInfo implements Serializable{

    /**
     * Game tied to the sign-in; it carries a status number and a button text along with the id,
     * name, logo and description.
     */
    public static class GameInfo implements Serializable {
       private int gameStatus;
        private String gameId;//游戏Id
        private String gameName;//游戏名称
        private String gameLogo;//游戏logo
        private String gameDesc;//游戏描述信息
        private String gameBtnDesc;


        public int getGameStatus() {
            return gameStatus;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameName() {
            return gameName;
        }

        public String getGameLogo() {
            return gameLogo;
        }

        public String getGameDesc() {
            return gameDesc;
        }

        public String getGameBtnDesc() {
            return gameBtnDesc;
        }
    }



   private int rewardMoney;//领取的金额
    private int curLevel;

    private GameInfo gameInfo;
    private List<SignInDay> gameDayList;

    public int getRewardMoney() {
        return rewardMoney;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public List<SignInDay> getGameDayList() {
        return gameDayList;
    }

    /**
     * One entry of the day list; isCurrentIndex and hasWithdraw are plain flags, and status is an
     * int whose values are set by the data source.
     */
    public static class SignInDay implements Serializable {
        private String id;
        private String label;
        private String reward;              //奖励
        private String desc;                //描述文字
        private boolean isCurrentIndex;
        private boolean hasWithdraw;
        private int status;

        public String getLabel() {
            return label;
        }

        public boolean isCurrentIndex() {
            return isCurrentIndex;
        }

        /**
         * Named hasWithdraw rather than isHasWithdraw, so JavaBean introspection does not list it
         * as a property.
         */
        public boolean hasWithdraw() {
            return hasWithdraw;
        }

        public String getReward() {
            return reward;
        }

        public String getDesc() {
            return desc;
        }

        public int getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }
    }


}
