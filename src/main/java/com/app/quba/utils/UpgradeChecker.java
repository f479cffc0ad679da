/*
 * Thin wrappers over Beta.checkUpgrade that pass both flags through unchanged. One runs only when
 * the given text equals a fixed prompt string; the other runs every time.
 */
package com.app.quba.utils;

import com.tencent.bugly.beta.Beta;

/**
 * 升级检查封装类
 */
public class UpgradeChecker {

    /**
     * 仅当提示文本为“请升级至最新版本”时检查升级
     */
    public static void checkUpgradeForPrompt(String flag, boolean isManual, boolean isSilentDownload) {
        // Calling equals on the literal means a null flag skips the check instead of throwing.
        if ("请升级至最新版本".equals(flag)) {
            Beta.checkUpgrade(isManual, isSilentDownload);
        }
    }

    /**
     * 检查升级
     */
    public static void checkUpgrade(boolean isManual, boolean isSilentDownload) {
        Beta.checkUpgrade(isManual, isSilentDownload);
    }
}
