/*
 * Renders a game-task card with the game's logo, name and overall progress, a play button that
 * opens the game through CmGameSdk, and a collapsible list of sub-task rows fed by TaskAdapter.
 * Tapping the title toggles the list. When the list is collapsed, a tip text takes its place, and
 * tapping the tip expands the list again. bind supplies the data, and the collapse state lives
 * only in the list's layout params.
 */
package com.app.quba.mainhome.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.ImageLoader;
import com.cmcm.cmgame.CmGameSdk;

public class CgTaskView extends LinearLayout {

    private ImageView gameLogo;
    private TextView gameName;
    private TextView progressText;
    private ImageView goIcon;
    private ImageView guideIcon;
    private TextView tipsText;
    private RecyclerView childList;
    private TaskAdapter adapter;

    public CgTaskView(Context context) {
        this(context, null);
    }

    public CgTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_cg_item, this);

        childList      = findViewById(R.id.child_task_cg_ry);
        gameLogo       = findViewById(R.id.game_logo);
        gameName       = findViewById(R.id.game_name);
        progressText   = findViewById(R.id.tv_task_progress);
        goIcon         = findViewById(R.id.tv_go_game);
        guideIcon      = findViewById(R.id.iv_guid);
        tipsText       = findViewById(R.id.tv_tips);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        childList.setLayoutManager(layoutManager);
        adapter = new TaskAdapter(context);
        childList.setAdapter(adapter);
        // One LayoutParams object is captured here and shared by both listeners; its width doubles
        // as the state flag, with 0 meaning collapsed. The expanded sizes MATCH_PARENT and
        // WRAP_CONTENT are negative constants, never 0.
        final ViewGroup.LayoutParams params = childList.getLayoutParams();
        findViewById(R.id.title_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the list and zeroes its width and height; expanding restores
                // MATCH_PARENT by WRAP_CONTENT and swaps the tip text out.
                if (params.width != 0) {
                    Analytics.trackEvent("pick_up_subtask");
                    childList.setVisibility(GONE);
                    params.width  = 0;
                    params.height = 0;

                    tipsText.setVisibility(VISIBLE);
                } else {
                    Analytics.trackEvent("open_subtask");
                    tipsText.setVisibility(GONE);
                    childList.setVisibility(VISIBLE);
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Reapplying the same params object makes the list request a new layout at its
                // changed size.
                childList.setLayoutParams(params);
                CgTaskView.this.invalidate();
            }
        });
        tipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip only expands, repeating the expand branch of the title toggle.
                tipsText.setVisibility(GONE);
                childList.setVisibility(VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
                childList.setLayoutParams(params);
                CgTaskView.this.invalidate();
            }
        });
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(final GameTaskInfo info) {
        ImageLoader.loadImage(gameLogo, info.getGameLogo());
        gameName.setText(info.getGameName());
        // Shown as current/total, for example 3/10.
        progressText.setText(info.getCurrentProgress() + "/" + info.getTotalProgress());
        // The tip string is formatted with unlockNum as its argument.
        tipsText.setText(getContext().getString(R.string.cg_task_tips, info.getUnlockNum()));
        // setItems refreshes the sub-task list; a null list shows no rows.
        adapter.setItems(info.getGameTaskList());
        // The listener is reset on each bind, so it launches the game from the latest info.
        goIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CmGameSdk.startH5Game(info.getGameId());
            }
        });
    }


}
