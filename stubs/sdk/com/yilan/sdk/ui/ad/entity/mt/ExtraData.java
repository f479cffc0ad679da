// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.entity.mt.ExtraData): an ad's
// extra data: its download config and download state flags.
package com.yilan.sdk.ui.ad.entity.mt;

import java.io.Serializable;

public class ExtraData implements Serializable {
    private final Conf conf = new Conf();

    public Conf getConf() {
        return conf;
    }

    public static class Conf implements Serializable {
        private String down_hash = "";

        public String getDown_hash() {
            return down_hash;
        }
    }

    public static class Download implements Serializable {
        private boolean isFinish;
        private boolean isInstall;
        private boolean ready_install;
        private boolean isActive;
        private boolean isBegin;

        public boolean isFinish() {
            return isFinish;
        }

        public void setIsFinish(boolean finish) {
            isFinish = finish;
        }

        public boolean isInstall() {
            return isInstall;
        }

        public void setIsInstall(boolean install) {
            isInstall = install;
        }

        public boolean isReady_install() {
            return ready_install;
        }

        public void setIsReady_install(boolean readyInstall) {
            ready_install = readyInstall;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setIsActive(boolean active) {
            isActive = active;
        }

        public boolean isBegin() {
            return isBegin;
        }

        public void setIsBegin(boolean begin) {
            isBegin = begin;
        }
    }
}
