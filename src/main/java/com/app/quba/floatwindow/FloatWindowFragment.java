/*
 * Base fragment that, once setShowFloat(true) is called, shows the reward float window when the
 * fragment becomes visible and removes it when it is hidden. Clicking the window opens the wallet
 * for a logged-in user and the login screen otherwise. Failures are printed and sent to the crash
 * reporter.
 */
package com.app.quba.floatwindow;

import android.view.View;

import com.app.quba.WalletActivity;
import com.app.quba.base.BaseFragment;
import com.app.quba.base.QubaApplication;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.tencent.bugly.crashreport.CrashReport;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

public abstract class FloatWindowFragment extends BaseFragment {
    protected View floatView;
    /**
     * Off by default, so subclasses that never enable it get no float window.
     */
    private boolean showFloat = false;

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    /**
     * When showFloat is false, visibility changes have no effect on the window.
     */
    @Override
    protected void notifyVisibility(boolean visible) {
        super.notifyVisibility(visible);
        if (visible && showFloat) {
            showFloatWindow();
        } else {
            if (showFloat) {
                hideFloatWindow();
            }
        }
    }

    private void showFloatWindow() {
        try {
            VelmenexLog.debug("FloatWindowFragment", "showFloatWindow");
            // Skips activities that are missing, finishing or destroyed.
            if (getActivity() == null || getActivity() != null && (getActivity().isFinishing() || getActivity().isDestroyed()))
                return;
            RewardFloatManager.getInstance().show(QubaApplication.getAppContext(), getActivity());
            // Registered after show, because show's removeView step clears the listener stored for
            // this activity.
            RewardFloatManager.getInstance().setClickListener(getActivity(), new RewardFloatManager.OnRewardClickListener() {
                @Override
                public void onClick(View view) {
                    if (AccountManager.isLoggedIn()) {
                        // The target activity is looked up when the click happens, not taken from
                        // the fragment.
                        WalletActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                    } else {
                        AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * Removes the window registered for this fragment's activity. removeView itself ignores a null
     * or destroyed activity.
     */
    private void hideFloatWindow() {
        try {
            VelmenexLog.debug("FloatWindowFragment", "hideFloatWindow");
            RewardFloatManager.getInstance().removeView(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

}
