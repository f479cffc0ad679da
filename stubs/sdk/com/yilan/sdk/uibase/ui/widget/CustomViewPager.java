// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.widget.CustomViewPager):
// the channel pager.
package com.yilan.sdk.uibase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
