/*
 * Implements the imported IImageLoader interface by loading each URL into the given ImageView with
 * Glide.
 */
package com.app.quba.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcm.cmgame.IImageLoader;

public class GlideImageLoader implements IImageLoader {
    @Override
    public void loadImage(Context context, String url, ImageView imageView, int placeHolderResId) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // The placeholder shows until the request completes; Glide.with ties the request to the
        // given context's lifecycle.
        options.placeholder(placeHolderResId);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
