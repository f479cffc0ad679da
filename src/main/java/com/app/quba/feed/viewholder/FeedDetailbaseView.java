/*
 * Renders one block of a feed detail page from a FeedItem.MediaItem. The inflated layout holds a
 * title, body text, an image and an author/time row, and setData shows the section that matches
 * the item's type and hides the others. Image blocks are resized after the first layout pass so
 * their height follows the item's aspect ratio. Subclasses react through onDataChanged, which runs
 * after every accepted item, and they supply getNewsType.
 */
package com.app.quba.feed.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.feed.FeedItem;
import com.app.quba.utils.FontSizeManager;
import com.app.quba.utils.ImageLoader;

public abstract class FeedDetailbaseView extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private LinearLayout authorLayout;
    private TextView authorView;
    private TextView timeView;

    // data
    protected FeedItem.MediaItem feedItem;

    public FeedDetailbaseView(Context context) {
        this(context, null);
    }

    public FeedDetailbaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and clearing this flag lets subclasses draw in
        // onDraw.
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.feed_detail_item, this);
        titleView = (TextView) findViewById(R.id.tv_feed_title);
        contentView = (TextView) findViewById(R.id.tv_feed_content);
        imageView = (ImageView) findViewById(R.id.iv_img_feed_detail);
        authorLayout = (LinearLayout) findViewById(R.id.layout_author);
        timeView = (TextView) findViewById(R.id.tv_public_time);
        authorView = (TextView) findViewById(R.id.tv_feed_author);

        // Title and image start hidden, while content and the author row keep the layout's
        // visibility until setData picks a type.
        titleView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    public boolean isValidItem(FeedItem.MediaItem mediaItem) {
        // An item is accepted only if it is non-null and has a non-empty type; setData then
        // matches the type ignoring case.
        return mediaItem != null && !TextUtils.isEmpty(mediaItem.getType()) ? true : false;
    }

    public void setData(final FeedItem.MediaItem item) {
        // A rejected item leaves the views and feedItem as they were, and onDataChanged is not
        // called.
        if (!isValidItem(item)) {
            return;
        }

        feedItem = item;

        // Each known type shows at most one section; an unrecognised type changes no visibility
        // but still reaches onDataChanged.
        if ("text".equalsIgnoreCase(item.getType())) {

            contentView.setText(item.getData());
            // The body size is read from FontSizeManager in dp on every bind, so a changed setting
            // applies to the next item shown.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.getBodyFontSize());

            titleView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            authorLayout.setVisibility(GONE);

        } else if ("img".equalsIgnoreCase(item.getType())) {

            imageView.setVisibility(VISIBLE);
            // Any URL containing ".gif" anywhere, not only at the end, takes the loadImageAsBitmap
            // path.
            if (item.getData().contains(".gif")) {
                ImageLoader.loadImageAsBitmap(imageView, item.getData());
            } else {
                ImageLoader.loadImage(imageView, item.getData());
            }
            
            // The image view's width is known only after layout, so the height is set in a global
            // layout callback that unregisters itself first and runs once. Example: an item of
            // 1080x720 in a 540 px wide view gives scale 0.667 and height 360.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int realImageWidth = imageView.getWidth();
                    float scale = (float) item.getHeight() / item.getWidth();
                    int realImageHeight = (int) (realImageWidth * scale);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(realImageWidth, realImageHeight);
                    imageView.setLayoutParams(imgParams);
                }
            });

            titleView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            authorLayout.setVisibility(GONE);

        } else if ("title".equalsIgnoreCase(item.getType())) {

            titleView.setText(item.getData());
            titleView.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            authorLayout.setVisibility(GONE);

        } else if ("author".equalsIgnoreCase(item.getType())) {

            timeView.setText(item.getTime());
            authorView.setText(item.getData());

            titleView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            authorLayout.setVisibility(VISIBLE);
        } else if ("ad".equalsIgnoreCase(item.getType())) {
            titleView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            authorLayout.setVisibility(GONE);

        }
        onDataChanged();
    }

    /**
     * Runs at the end of every accepted setData, after feedItem is assigned and visibility is
     * updated.
     */
    protected abstract void onDataChanged();

    protected abstract String getNewsType();
}
