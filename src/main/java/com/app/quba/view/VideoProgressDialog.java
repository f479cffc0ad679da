/*
 * Modal progress dialog showing a message, a bar and a percentage, with a close icon that
 * dismisses it. The message may be set before or after the dialog is created. Each progress value
 * updates both the bar and the text, and a value of 100 closes the dialog.
 */
package com.app.quba.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.quba.R;

/**
 * 视频progress dialog
 */

public class VideoProgressDialog extends Dialog {
    private View rootView;
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView percentageView;
    private String message;
    /**
     * Applied in initView through setCancelable, so it decides whether a back press can close the
     * dialog.
     */
    private boolean cancelable = true;

    public VideoProgressDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        this.cancelable = cancelable;
    }

    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        rootView = this.getLayoutInflater().inflate(R.layout.dialog_video_progress, null);
        this.setContentView(rootView);
        setCancelable(cancelable);
        messageView = (TextView) rootView.findViewById(R.id.tvShow);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        percentageView = (TextView) rootView.findViewById(R.id.tvPercentage);
        // Applies a message set before onCreate, because setMessage only stores the text while the
        // views are still null.
        messageView.setText(message);
        findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setProgress(int progress) {
        // Only exactly 100 dismisses, and the views still receive the value afterwards; values
        // above 100 leave the dialog open.
        if (progress == 100) {
            if (isShowing()) {
                dismiss();
            }
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentageView != null) {
            percentageView.setText(progress + "%");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
