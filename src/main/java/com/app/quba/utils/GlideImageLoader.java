package com.app.quba.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.cmcm.cmgame.IImageLoader;

public class GlideImageLoader implements IImageLoader {
    @Override
    public void loadImage(Context context, String url, ImageView imageView, int placeHolderResId) {
        com.bumptech.glide.d.f options = new com.bumptech.glide.d.f();
        options.f(placeHolderResId);
        e_2.b(context)
                .b(url)
                .c(options)
                .a(imageView);
    }
}
