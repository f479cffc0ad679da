/*
 * Builds a row of bottom tabs from a list of TabItem entries and keeps that list and the child
 * views in the same order. A tab's index in the list is therefore also its child position.
 * initTabs fills the list, and the AdConfigManager flags decide which tabs appear and which icons
 * they use. setupViews then inflates one weighted view per tab and selects the feed tab.
 * Selection, badges, the pulsing sign-in label and the login-state callback all look tabs up by
 * key or title, by walking the list only as far as getChildCount.
 */
package com.app.quba.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

public class BottomNavigationView extends LinearLayout implements AccountManager.LoginStateListener {

    /**
     * setupViews stores each tab's inflated view references here. Lookups index this list by child
     * position, so it must not change after setupViews runs.
     */
    protected List<TabItem> tabs = new ArrayList<>();
    private OnTabClickListener onItemClickListener;

    private int selectedIndex = 0;
    protected int mainColor;
    protected int unselectedColor;
    private AnimatorSet tabAnimatorSet;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mainColor = getContext().getResources().getColor(R.color.appquba_main_color);
        unselectedColor = getContext().getResources().getColor(R.color.main_tab_text_unselected);

        // initTabs must run first, because setupViews inflates one view per entry that initTabs
        // has already put in the list.
        initTabs();
        setupViews();
    }

    protected void initTabs() {

        // For tabs that are not video tabs, the second argument (iconRes) is drawn when the tab is
        // selected and the third (iconResAlt) when it is not.
        TabItem videoTab = new TabItem(getContext().getString(R.string.bottom_feed_flow), R.drawable.icon_home_normal_selected
                , R.drawable.icon_home_normal, R.drawable.icon_home_normal_selected, R.drawable.icon_home_normal, false);

        videoTab.key = "key_feed_flow";
        if (AdConfigManager.isCheckEnabled) {
            videoTab = new TabItem(getContext().getString(R.string.bottom_feed_flow), R.drawable.icon_home_normal_market
                    , R.drawable.icon_home_normal_selected_market, R.drawable.icon_home_normal_market, R.drawable.icon_home_normal_selected_market, false);
            videoTab.key = "key_feed_flow";
        }
        tabs.add(videoTab);


        // The game tab is added only on API 21 or newer and when isGameCheck is off. The row
        // therefore holds either three or four tabs, and the index of every later tab shifts by
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdConfigManager.isGameCheck) {
            TabItem gameTab = new TabItem(getContext().getString(R.string.bottom_game_page), R.drawable.icon_game_normal_selected
                    , R.drawable.icon_game_normal, R.drawable.icon_game_normal_selected, R.drawable.icon_game_normal, false);
            gameTab.key = "key_channel_game";
            tabs.add(gameTab);
        }


        // Both branches use the key key_red_packet, so key lookups reach the third slot whichever
        // title and icons are shown. showSignAnimation matches by title instead, so it finds this
        // tab only when the title is the bottom_red_packet string.
        if (AdConfigManager.isCheckEnabled) {
            TabItem videoChannelTab = new TabItem("小视频", R.drawable.icon_video_normal_selected
                    , R.drawable.icon_video_normal, R.drawable.icon_video_normal_selected, R.drawable.icon_video_normal, false);
            videoChannelTab.key = "key_red_packet";
            tabs.add(videoChannelTab);
        } else {
            TabItem tasksFlowTab = new TabItem(getContext().getString(R.string.bottom_red_packet), R.drawable.icon_task_normal_selected
                    , R.drawable.icon_task_normal, R.drawable.icon_task_normal_selected, R.drawable.icon_task_normal, false);

            tasksFlowTab.key = "key_red_packet";
            tabs.add(tasksFlowTab);
        }

        TabItem sportTab = new TabItem(getContext().getString(R.string.bottom_person_center), R.drawable.icon_me_normal_selected
                , R.drawable.icon_me_normal, R.drawable.icon_me_normal_selected, R.drawable.icon_me_normal, false);
        sportTab.key = "key_person_center";
        tabs.add(sportTab);

    }

    protected void setupViews() {
        // Clearing the old children first keeps the child count equal to tabs.size(), and lookups
        // rely on that.
        removeAllViews();
        // Registers this view for login-state callbacks, which arrive in onStateChanged and drive
        // the red-packet badge.
        AccountManager.getInstance().addListener(this);
        int i = 0;
        for (final TabItem tab : tabs) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navaiigation_layout, null);
            tab.iconView = view.findViewById(R.id.tab_image);
            tab.signContainer = view.findViewById(R.id.ll_sign_container);
            tab.signText = view.findViewById(R.id.tv_sign);

            TextView tab_text = view.findViewById(R.id.tab_text);
            tab_text.setText(tab.title);
            tab.dotView = view.findViewById(R.id.dot);

            tab.index = i;

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, a click always selects the tab. With a listener, the
                    // tab is selected only when onTabClick returns true.
                    boolean consume = true;
                    if (onItemClickListener != null) {
                        consume = onItemClickListener.onTabClick(tab.index, tab);
                    }
                    if (consume) {
                        selectTab(tab.index, true);
                    }
                }
            });

            // Each tab gets MATCH_PARENT in both directions with weight 1, so the tabs share the
            // row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            params.weight = 1;

            // Clipping is turned off on each tab and on the row itself. This lets the badge and
            // the sign label draw outside their tab's bounds.
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipChildren(false);
            }

            addView(view, params);
            i++;
        }

        setClipChildren(false);

        // The starting selection has no animation, so the feed tab shows its static selected icon.
        selectTabByKey("key_feed_flow", false);
    }

    public void selectTabByKey(String key, boolean hasAnim) {
        // The loop reads tabs by child position, so it only works after setupViews has built the
        // views. A key with no match leaves the selection as it was.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TabItem tab = tabs.get(i);
            if (tab.key.equals(key)) {
                selectTab(i, hasAnim);
                return;
            }
        }
    }

    public void selectTab(int index, boolean hasAnim) {
        AccountManager.getInstance();
        // While the user is logged out, the key_red_packet tab cannot be selected, and the current
        // selection and icons stay as they were. An index outside the list throws here.
        if (!AccountManager.isLoggedIn() && tabs.get(index).key.equals("key_red_packet")) {
            return;
        }
        int nt = getChildCount();
        if (nt > 0) {
            for (int i = 0; i < nt; i++) {
                TabItem tab = tabs.get(i);
                // Every tab is reset first, which stops any running animation and clears the tag.
                // Only the target tab is then given a selected icon.
                tab.iconView.clearAnimation();
                tab.iconView.setTag("");
                // With the keys initTabs sets, no tab has key_video_page, so the selectedIconRes
                // and unselectedIconRes branch is skipped and the iconRes and iconResAlt pair is
                // used.
                if (isVideoTab(index)) {
                    if (i == index) {
                        selectedIndex = i;
                        if (hasAnim && tab.animationRes != 0) {
                            tab.iconView.setImageResource(tab.animationRes);
                            // The cast requires animationRes to be an animation-list drawable.
                            // When animationRes is 0, its default, the static icon is used even if
                            // an animation was requested.
                            AnimationDrawable animDrawable = (AnimationDrawable) tab.iconView.getDrawable();
                            animDrawable.start();
                        } else {
                            tab.iconView.setImageResource(tab.selectedIconRes);
                        }

                    } else {
                        tab.iconView.setImageResource(tab.unselectedIconRes);
                    }
                } else {
                    if (i == index) {
                        selectedIndex = i;
                        if (hasAnim && tab.animationRes != 0) {
                            tab.iconView.setImageResource(tab.animationRes);
                            AnimationDrawable animDrawable = (AnimationDrawable) tab.iconView.getDrawable();
                            animDrawable.start();
                        } else {
                            tab.iconView.setImageResource(tab.iconRes);
                        }

                    } else {
                        tab.iconView.setImageResource(tab.iconResAlt);
                    }
                }
            }
        }
    }

    public void updateBadge(String key, int num) {
        try {
            int nt = getChildCount();
            for (int i = 0; i < nt; i++) {
                TabItem tab = tabs.get(i);
                if (tab.key.equals(key)) {
                    // 0 and 8 are the values of View.VISIBLE and View.GONE. For example, num 3
                    // shows the dot with "3", while num 0 hides it but still sets its text to "0".
                    // Any exception, such as a tab view that is still null, is swallowed.
                    int visib = num > 0 ? 0 : 8;
                    tab.dotView.setVisibility(visib);
                    tab.dotView.setText(num + "");
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void showSignAnimation(int days, int coin) {
        VelmenexLog.log("Sign", days + ":" + coin);
        int nt = getChildCount();
        for (int i = 0; i < nt; i++) {
            TabItem tab = tabs.get(i);
            // The tab is matched by its title text, not its key.
            if (tab.title.equals(getResources().getString(R.string.bottom_red_packet))) {
                tab.signContainer.setVisibility(View.VISIBLE);
                // When days is 1 or coin is 0, a fixed label is shown. It stays visible only if
                // AccountManager.pendingSync was set. The flag is reset here, so the next such
                // call hides the label.
                if (days == 1 || coin == 0) {
                    tab.signText.setText("提现机会");
                    if (AccountManager.pendingSync) {
                        AccountManager.pendingSync = false;
                        tab.signContainer.setVisibility(View.VISIBLE);
                    } else {
                        tab.signContainer.setVisibility(View.GONE);
                    }
                } else {
                    tab.signContainer.setVisibility(View.VISIBLE);
                    tab.signText.setText("签到+" + coin);
                }
                // The previous set is cancelled first, so that two endless animators never drive
                // the same container.
                if (tabAnimatorSet != null) {
                    tabAnimatorSet.cancel();
                }
                tabAnimatorSet = new AnimatorSet();
                // Each cycle scales the label from 1 to 1.15 and back to 1. The repeat count is
                // set on the child animators, so the pulse keeps going until the set is cancelled.
                // The set's 500 ms duration overrides the duration of each child.
                scaleXAnimator = ObjectAnimator.ofFloat(tab.signContainer, "scaleX", 1, 1.15f, 1);
                scaleYAnimator = ObjectAnimator.ofFloat(tab.signContainer, "scaleY", 1, 1.15f, 1);

                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);

                tabAnimatorSet.setDuration(500);
                tabAnimatorSet.setInterpolator(new DecelerateInterpolator());
                tabAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
                tabAnimatorSet.start();
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse that onDetachedFromWindow cancelled, so a sign label that is still
        // shown resumes animating when the view returns to a window.
        if (tabAnimatorSet != null && !tabAnimatorSet.isStarted()) {
            tabAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animators repeat forever, so they are cancelled here to stop them running while the
        // view is off screen.
        if (tabAnimatorSet != null) {
            tabAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 2 is handled. The red-packet badge is set to the sum of the daily and cg task
        // red counts, and when isCheckEnabled is set it is not updated at all.
        if (state == 2) {
            if (AdConfigManager.isCheckEnabled) return;

            int n = AccountManager.userInfo.dailyTaskRedCount + AccountManager.userInfo.cgTaskRedCount;
            updateBadge("key_red_packet", n);

        }
    }

    public static interface OnTabClickListener {
        boolean onTabClick(int index, TabItem tab);
    }

    /**
     * An inner class, so each item belongs to its BottomNavigationView. Its view fields stay null
     * until setupViews fills them.
     */
    public class TabItem {
        public String title;
        public int iconRes;
        public int iconResAlt;
        public int selectedIconRes;
        public int unselectedIconRes;
        public boolean isSpecial = false;
        public ImageView iconView;
        public TextView dotView;
        LinearLayout signContainer;
        TextView signText;
        public int index;
        public int animationRes;
        public String key;

        public TabItem(String title, int iconRes, int iconResAlt, int selectedIconRes, int unselectedIconRes, boolean isSpecial) {
            this.title = title;
            this.iconRes = iconRes;
            this.iconResAlt = iconResAlt;
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
            this.isSpecial = isSpecial;
        }
    }

    public void setOnItemClickListener(OnTabClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getTabIndex(String key) {
        int nt = getChildCount();
        for (int i = 0; i < nt; i++) {
            TabItem tab = tabs.get(i);
            if (tab.key.equals(key)) {
                return i;
            }
        }
        // A key that is not found returns 1, not a negative value, so callers get the second tab's
        // index.
        return 1;
    }

    public boolean isVideoTab(int index) {
        // An index out of range returns false instead of throwing.
        if (index < 0 || tabs == null || index >= tabs.size()) return false;
        if (tabs.get(index).key.equals("key_video_page")) {
            return true;
        } else {
            return false;
        }
    }

    public void clickTabByText(String title) {
        int nt = getChildCount();
        for (int i = 0; i < nt; i++) {
            View view = getChildAt(i);
            TextView tab_text = view.findViewById(R.id.tab_text);
            // The instanceof check also skips children that have no tab_text view. performClick
            // goes through the same click handler, so the OnTabClickListener is still asked first
            // and login gating still applies.
            if (tab_text instanceof TextView && TextUtils.equals(tab_text.getText().toString(), title)) {
                view.performClick();
                break;
            }
        }
    }


}
