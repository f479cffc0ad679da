/*
 * Builds a task row by inflating its own layout into this LinearLayout and keeping references to
 * the title, reward, progress and continue child views.
 */
package com.app.quba.mainhome.task.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;

public class CgMusicTaskView extends LinearLayout {

    private TextView titleText;
    private TextView rewardText;
    private ImageView rewardIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView continueText;

    public CgMusicTaskView(Context context) {
        // Passing null attrs reuses the two-argument constructor, so instances created in code and
        // from XML are set up the same way.
        this(context, null);
    }

    public CgMusicTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout's children directly to this view,
        // which is why findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_cg_music_item, this);

        titleText = findViewById(R.id.tv_task_title);
        rewardText = findViewById(R.id.tv_reward);
        rewardIcon = findViewById(R.id.iv_reward_icon);
        progressBar = findViewById(R.id.task_progress);
        progressText = findViewById(R.id.tv_progress);
        continueText = findViewById(R.id.tv_task_continue);
    }
}
