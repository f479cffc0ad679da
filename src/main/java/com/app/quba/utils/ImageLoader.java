package com.app.quba.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide image loading for the app's lists and pages.
 */
public class ImageLoader {

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /**
     * Loads with the app's User-Agent header; the placeholder shows while loading, on error and
     * for an empty url.
     */
    public static void loadImageWithHeaders(ImageView view, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        Glide.with(view).load(buildGlideUrl(url)).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Round (circle-cropped) image, e.g. avatars.
     */
    public static void loadRoundedImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).fallback(placeholder)
                .apply(RequestOptions.circleCropTransform()).into(view);
    }

    /**
     * Center-cropped with rounded corners of radius pixels.
     */
    public static void loadCroppedImage(ImageView view, String url, int radius) {
        Glide.with(view).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(view);
    }

    /**
     * Center-cropped, with placeholder while loading and on error.
     */
    public static void loadTransformedImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).centerCrop().into(view);
    }

    public static void loadResourceImage(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    /**
     * Decodes a still bitmap (a gif shows its first frame).
     */
    public static void loadImageAsBitmap(ImageView view, String url) {
        Glide.with(view).asBitmap().load(url).into(view);
    }

    /**
     * Shows the video frame at frameTimeMicros.
     */
    public static void loadVideoFrame(Context context, String url, ImageView view, long frameTimeMicros) {
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.frameOf(frameTimeMicros)).into(view);
    }

    public static GlideUrl buildGlideUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("User-Agent", DeviceInfo.getInstance().getEscapedUserAgent())
                .build());
    }
}
