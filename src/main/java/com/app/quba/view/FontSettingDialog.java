/*
 * Bottom sheet offering four font sizes and a cancel button. Tapping a size stores it through
 * FontSizeManager, then passes the tapped view to the optional listener, then closes the dialog.
 * The root view is clickable as well, so tapping the backdrop takes the same path without changing
 * the size.
 */
package com.app.quba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.app.quba.R;
import com.app.quba.e.ViewClickListener;
import com.app.quba.utils.FontSize;
import com.app.quba.utils.FontSizeManager;

public class FontSettingDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ViewClickListener listener;
    public FontSettingDialog(@NonNull Context context) {
        super(context, R.style.bottomDialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_font_setting, null);
        View itemSmall = view.findViewById(R.id.tv_small);
        itemSmall.setOnClickListener(this);
        View itemNormal = view.findViewById(R.id.tv_normal);
        itemNormal.setOnClickListener(this);
        View itemBig = view.findViewById(R.id.tv_big);
        itemBig.setOnClickListener(this);
        View itemBiggest = view.findViewById(R.id.tv_biggest);
        itemBiggest.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The root fills the window (see onStart), so taps outside the option rows land here and
        // act as a cancel.
        view.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height, so the root view and its
            // dismiss-on-click cover the whole window.
            window.setLayout(-1, -1);
        }
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_small:
                // The size is saved before the listener runs, so the listener can already read the
                // new value.
                FontSizeManager.setFontSize(FontSize.Small);
                break;
            case R.id.tv_normal:
                FontSizeManager.setFontSize(FontSize.Middle);
                break;
            case R.id.tv_big:
                FontSizeManager.setFontSize(FontSize.Big);
                break;
            case R.id.tv_biggest:
                FontSizeManager.setFontSize(FontSize.Biggest);
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onClick(v);
        }
        // Every click dismisses, including cancel and the root view, which both fall to the
        // default branch.
        dismiss();
    }
}
