/*
 * Builds the on-screen views for XAdapter from DanmuItem data, with two layouts picked by the
 * item's type. getView first inflates a view or reuses one and keeps its child views in a holder
 * stored as the view's tag. It then loads the item's content as a rounded image and sets the
 * item's text parsed as HTML. getViewTypeArray lists the types the adapter handles, and
 * getSingleLineHeight measures one cache-layout row to get the line height.
 */
package com.app.quba.danmu;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.ImageLoader;
import com.orzangleli.xdanmuku.XAdapter;

/**
 * Adapter for two layouts, chosen by the value of danmuItem.getType(): 0 uses layout_view_cache and
 * 1 uses layout_view_owner.
 */
public class DanmuAdapter extends XAdapter<DanmuItem> {

    /**
     * Used for every layout inflation and for the dp-to-pixel fallback in getSingleLineHeight.
     */
    private Context context;

    public DanmuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stored as the view's tag so that a reused view skips the findViewById lookups.
     */
    class CacheViewHolder {
        public TextView textView;
        public ImageView iconView;
    }

    class OwnerViewHolder {
        public TextView textView;
        public ImageView iconView;
    }

    @Override
    public View getView(DanmuItem danmuItem, View reuseView) {
        // A reused view's tag is cast to the holder for this item's type, so the view must have
        // been built for that same type or the cast throws.
        View view = reuseView;
        CacheViewHolder cacheViewHolder = null;
        OwnerViewHolder ownerViewHolder = null;
        switch (danmuItem.getType()) {
            case 0:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_view_cache, null);
                    cacheViewHolder = new CacheViewHolder();
                    cacheViewHolder.textView = view.findViewById(R.id.text);
                    cacheViewHolder.iconView = view.findViewById(R.id.icon);
                    view.setTag(cacheViewHolder);
                } else {
                    cacheViewHolder = (CacheViewHolder) view.getTag();
                }
                break;
            case 1:
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_view_owner, null);
                    ownerViewHolder = new OwnerViewHolder();
                    ownerViewHolder.textView = view.findViewById(R.id.text);
                    ownerViewHolder.iconView = view.findViewById(R.id.icon);
                    view.setTag(ownerViewHolder);
                } else {
                    ownerViewHolder = (OwnerViewHolder) view.getTag();
                }
        }
        // Binding is kept apart from creation; the holder for this type was filled by the switch
        // above, from a new view or from the tag.
        switch (danmuItem.getType()) {
            case 0:
                // The item's content is passed as the image source, with avatar_default_icon as
                // the default drawable.
                ImageLoader.loadRoundedImage(cacheViewHolder.iconView,
                        danmuItem.getContent(), R.drawable.avatar_default_icon);
                // Parsing as HTML lets markup inside the text style it instead of showing as
                // literal tags.
                cacheViewHolder.textView.setText(Html.fromHtml(danmuItem.text));
                break;
            case 1:
                ImageLoader.loadRoundedImage(ownerViewHolder.iconView,
                        danmuItem.getContent(), R.drawable.avatar_default_icon);
                ownerViewHolder.textView.setText(Html.fromHtml(danmuItem.text));
                break;
        }
        return view;
    }

    @Override
    public int[] getViewTypeArray() {
        // These must match the values getType returns, since getView handles only these two.
        return new int[]{0, 1};
    }

    @Override
    public int getSingleLineHeight() {
        int lineHeight = 0;
        // A fresh unattached cache layout is inflated on each call just to be measured.
        View rightView = LayoutInflater.from(context).inflate(R.layout.layout_view_cache, null);
        // Zero measure specs mean UNSPECIFIED, so the view measures at its natural size.
        rightView.measure(0, 0);

        // If the layout measures to zero height, a fixed 61 dp, converted by DensityUtils, is
        // used.
        if (rightView.getMeasuredHeight() == 0) {
            lineHeight = DensityUtils.dp2px(context, 61.0F);
        } else {
            lineHeight = rightView.getMeasuredHeight();
        }
        Log.d("danmu", "singleLineHeight=" + lineHeight);
        return lineHeight;
    }
}
