// Part of the stand-in for the CmGame SDK (com.cmcm.cmgame.IImageLoader): the app's image loader
// the SDK draws game icons with.
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String url, ImageView imageView, int placeHolderResId);
}
