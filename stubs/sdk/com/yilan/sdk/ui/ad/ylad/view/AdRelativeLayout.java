// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.ylad.view.AdRelativeLayout):
// the container an ad engine shows its ad in.
package com.yilan.sdk.ui.ad.ylad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdRelativeLayout extends RelativeLayout {

    public AdRelativeLayout(Context context) {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
