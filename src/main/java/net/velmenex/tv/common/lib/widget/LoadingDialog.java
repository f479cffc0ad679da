/*
 * Shows a dialog in the LoadingDialog style whose image runs a LoadingDrawable: the constructor
 * creates the drawable, onCreate inflates dialog_loading and puts the drawable into its image, and
 * the drawable is started each time the dialog starts and stopped on dismiss.
 */
package net.velmenex.tv.common.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.velmenex.tv.common.lib.R;

public class LoadingDialog extends Dialog {

    private LoadingDrawable drawable;
    private ImageView loadingImage;
    private View loadingText;
    private Context context;
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        drawable = new LoadingDrawable(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView=View.inflate(context, R.layout.dialog_loading, null);
        loadingImage=(ImageView) rootView.findViewById(R.id.img_loading);
        loadingText=rootView.findViewById(R.id.txt_loading);
        loadingImage.setImageDrawable(drawable);
        setContentView(rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a dialog that is dismissed and shown again restarts the same
        // drawable.
        drawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        drawable.stop();
    }
}
