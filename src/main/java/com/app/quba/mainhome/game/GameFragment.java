/*
 * A tab that hosts the game SDK's GameView: it sets up the SDK account each time the view is
 * created, first clearing it when AdConfigManager.shouldClearGame is set. It also colours the
 * status bar white with dark icons and can show a long toast about the game task.
 */
package com.app.quba.mainhome.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.BaseFragment;
import com.app.quba.base.QubaApplication;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameView;
import com.gyf.immersionbar.ImmersionBar;

public class GameFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused, but the account setup and gameView.inflate
        // run on every onCreateView call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.game_layout_fragment , null);
        }
        // Clearing has to come before initCmGameAccount so that the init that follows starts from
        // an empty account.
        if (AdConfigManager.shouldClearGame) {
            CmGameSdk.clearCmGameAccount();
        }
        CmGameSdk.initCmGameAccount();
        GameView gameView = rootView.findViewById(R.id.gameView);
        gameView.inflate(getActivity());
        return rootView;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar.with(GameFragment.this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    public void showGameTaskToast() {
        // The application context is used, so the toast doesn't depend on this fragment still
        // being attached.
        Toast.makeText(QubaApplication.getAppContext(), "点击任意一款游戏闯过一关即可完成任务哦", Toast.LENGTH_LONG).show();
    }

    @Override
    protected String getPageName() {
        return "page_game_channel";
    }

    private View rootView;

}
