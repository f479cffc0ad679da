package com.app.quba.mainhome.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.base.BaseFragment;
import com.app.quba.mainhome.redtask.RedTaskFragment2;
import com.app.quba.mainhome.task.daily.DailyTaskFragment;
import com.app.quba.utils.AccountManager;

/**
 * The task centre tab: the red-task list (with the treasure box), the daily tasks and the
 * pass-level tasks, one page each. The tabs of the last two carry a red dot while the user has
 * claimable tasks there. Page visibility reaches the pages through BaseFragment.
 */
public class TaskFragment extends BaseFragment {

    private ViewPager viewPager;
    private View[] tabs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);
        viewPager = rootView.findViewById(R.id.task_pager);
        tabs = new View[]{rootView.findViewById(R.id.tab_red_task), rootView.findViewById(R.id.tab_daily_task), rootView.findViewById(R.id.tab_cg_task)};
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new RedTaskFragment2() : position == 1 ? new DailyTaskFragment() : new CgTaskFragment();
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
        return rootView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    protected void notifyVisibility(boolean visible) {
        super.notifyVisibility(visible);
        if (visible && AccountManager.isLoggedIn() && getView() != null) {
            getView().findViewById(R.id.dot_daily_task).setVisibility(AccountManager.userInfo.dailyTaskRedCount > 0 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.dot_cg_task).setVisibility(AccountManager.userInfo.cgTaskRedCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 1: the new-user guide opens the daily tasks (with the new-user task group); 0: the game guide
     * opens the pass-level tasks (with the game-level tasks).
     */
    public void showGuide(int type) {
        if (viewPager != null) {
            viewPager.setCurrentItem(type == 1 ? 1 : 2, false);
        }
    }

    @Override
    protected String getPageName() {
        return "p_quba_tab_task_center";
    }
}
