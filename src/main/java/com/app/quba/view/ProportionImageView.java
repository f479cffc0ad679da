/*
 * Image view subclass with only constructors, so it measures and draws as a plain
 * AppCompatImageView.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image of a feed ad row.
 */
public class ProportionImageView extends AppCompatImageView {

    public ProportionImageView(Context context) {
        this(context, null);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
