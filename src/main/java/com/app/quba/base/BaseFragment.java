/*
 * Tracks whether a fragment is really shown to the user by combining resume and pause, hide and
 * show, the user-visible hint and every ancestor's visibility, and funnels each change through
 * dispatchVisibility. That method stores the state, pushes hide and hint changes down to
 * BaseFragment children, runs onFirstVisible once, and reports the change through notifyVisibility
 * to page analytics. Subclasses supply getPageName and may override the first-visible hook, back
 * handling and status bar setup.
 */
package com.app.quba.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.quba.R;
import com.app.quba.utils.Analytics;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;

import java.util.List;

/**
 * Base fragment
 */
public abstract class BaseFragment extends SimpleImmersionFragment {
    public Context activityContext;
    /**
     * Cleared on first visibility; because shouldResetInit returns false, it is never set again,
     * so onFirstVisible runs once per fragment instance even when the view is recreated.
     */
    protected boolean needsInit = true;
    protected boolean isFragmentVisible;

    /**
     * Stamped when the fragment becomes visible and reset to 0 when it is hidden.
     */
    protected long visibleStartMillis = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        activityContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resumed fragment counts as visible only if it is not hidden, its hint is true and no
        // ancestor is hidden or hinted invisible; the flag check keeps a repeated resume from
        // dispatching twice.
        if (!isFragmentVisible && isParentVisible() && !isHidden() && getUserVisibleHint()) {
            // false means no cascade, because child fragments receive their own onResume.
            dispatchVisibility(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFragmentVisible) {
            dispatchVisibility(false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (shouldResetInit()) {
            needsInit = true;
        }
    }

    private boolean shouldResetInit() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hide, show and hint changes act only while resumed; before that, onResume applies
        // whatever state is current.
        if (isResumed()) {
            if (isFragmentVisible && hidden) {
                dispatchVisibility(false, true);
            } else if (!isFragmentVisible && !hidden) {
                dispatchVisibility(true, true);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isResumed()) {
            if (isFragmentVisible && !isVisibleToUser) {
                dispatchVisibility(false, true);
            } else if (!isFragmentVisible && isVisibleToUser) {
                dispatchVisibility(true, true);
            }
        }
    }

    /**
     * isHiddenOrVisible is true for hide or hint changes; those also cascade to child
     * BaseFragments that are themselves shown and hinted visible, since such children get no
     * lifecycle callback for the parent's change. The state is stored first, so onFirstVisible and
     * notifyVisibility both see the new value.
     */
    private void dispatchVisibility(boolean show, boolean isHiddenOrVisible) {
        isFragmentVisible = show;
        if (isHiddenOrVisible) {
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : childFragments) {
                if (fragment instanceof BaseFragment &&
                        !fragment.isHidden() && fragment.getUserVisibleHint()) {
                    ((BaseFragment) fragment).dispatchVisibility(show, true);
                }
            }
        }

        if (isFragmentVisible && needsInit) {
            // Init with visible behavior
            needsInit = false;
            onFirstVisible();
        }

        notifyVisibility(isFragmentVisible);
    }


    /**
     * Called when the visibility of this Fragment changes.
     */
    protected void notifyVisibility(boolean visible) {
        // Overrides must call super to keep the page start and end events.
        trackPageVisibility(visible);
    }

    /**
     * Init UIs and logic.
     * Called only once when this Fragment is visible for the first time.
     */
    protected void onFirstVisible() {

    }

    private boolean isParentVisible() {
        Fragment fragment = this;
        // Walks up the parent chain; a top-level fragment has no parent and so counts as visible.
        while ((fragment = fragment.getParentFragment()) != null) {
            if (fragment.isHidden() || !fragment.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this page handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isTitleVisible() {
        return true;
    }

    public boolean isAutoRefreshEnabled() {
        return true;
    }

    /**
     * Get the page name for tracking
     */
    protected abstract String getPageName();

    /**
     * Whether track or not.
     */
    protected boolean needsPageTracking() {
        return false;
    }

    /**
     * Track page visibility
     *
     * @param visible visible status
     */
    protected void trackPageVisibility(boolean visible) {
        // Start and end events go to Analytics under getPageName. A duration is computed only when
        // needsPageTracking returns true and the name is non-empty, and the start stamp is reset
        // to 0 in either case.
        if (visible) {
            visibleStartMillis = System.currentTimeMillis();

		    Analytics.trackPageStart(getPageName());
        } else {
            Analytics.trackPageEnd(getPageName());
            long duration = 0;
            if (needsPageTracking() && !TextUtils.isEmpty(getPageName())) {
                duration = System.currentTimeMillis() - visibleStartMillis;
            }
            visibleStartMillis = 0;
        }
    }

    @Override
    public void initImmersionBar() {
        initStatusBar();
    }

    protected void initStatusBar() {
            // Dark status bar icons on the title bar color, with content not fitted below the
            // status bar; subclasses override initStatusBar for a different look.
            ImmersionBar.with(this)
                    //默认状态栏字体颜色为黑色
                    .statusBarDarkFont(true)
                    //默认状态栏还是透明的，所以还可以给状态栏设置颜色
                    .statusBarColor(R.color.bg_title_bar_default)
                    .fitsSystemWindows(false)
                    .init();
    }
}
