/*
 * Displays a list row with a title, either a text tip or an avatar image, an optional arrow, and
 * divider lines across its top and bottom edges. The constructor inflates the layout, finds the
 * children, then reads the XML attributes and applies them to those children. The setters update
 * both the field and the matching child view. Dividers are drawn in dispatchDraw after the
 * children, inset by lineStartX from the left and lineEndX from the right.
 */
package com.app.quba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.ImageLoader;

public class PageItemShowView extends RelativeLayout {

    private String title, tips;
    private int tipsType, titleColor, tipsColor;
    private float titleSize, tipsSize;
    private boolean showArrow, showTopLine, showBottomLine;
    private float lineStartX, lineEndX;
    /**
     * Applied only when tipsType is not 0, in which case the text tip is left as inflated.
     */
    private Drawable avator;

    private TextView titleView, tipsView;
    private ImageView avatarView, arrowView;
    private Paint linePaint;

    public PageItemShowView(Context context) {
        this(context, null);
    }

    public PageItemShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_show_item, this);
        findViews();
        // Must run after findViews, because it writes straight into the child views.
        initAttributes(context, attrs);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(context.getResources().getColor(R.color.color_line));
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        avatarView = (ImageView) findViewById(R.id.img_avator);
        arrowView = (ImageView) findViewById(R.id.img_arrow);
    }

    /**
     * With no attrs, the fields keep their Java defaults. Title is null, sizes are 0 px, colours
     * are 0, and the arrow and both lines are off, so the arrow becomes INVISIBLE and no dividers
     * are drawn.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Values are read by index from the PageItemShowView styleable, so these indices must
            // follow the order of its attributes. The defaults are black text, 18 and 14 converted
            // by DensityUtils.toPx, and the arrow and both lines shown.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageItemShowView);
            title = a.getString(9);
            titleColor = a.getColor(10, Color.parseColor("#000000"));
            titleSize = a.getDimension(11, DensityUtils.toPx(context, 18.0F));
            tips = a.getString(6);
            tipsColor = a.getColor(7, Color.parseColor("#000000"));
            tipsSize = a.getDimension(8, DensityUtils.toPx(context, 14.0F));
            tipsType = a.getInteger(5, 0);
            avator = a.getDrawable(0);
            showArrow = a.getBoolean(2, true);
            showTopLine = a.getBoolean(12, true);
            showBottomLine = a.getBoolean(1, true);
            lineStartX = a.getDimension(3, 0);
            lineEndX = a.getDimension(4, 0);
            a.recycle();
        }

        titleView.setText(title);
        // Sizes are already in pixels after getDimension or toPx, so COMPLEX_UNIT_PX stops a
        // second scaling.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);
        if (tipsType == 0) {
            tipsView.setText(tips);
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsSize);
            tipsView.setTextColor(tipsColor);
        } else {
            avatarView.setImageDrawable(avator);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without arrows line
        // up.
        arrowView.setVisibility(showArrow ? VISIBLE : INVISIBLE);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setTips(String tips) {
        this.tips = tips;
        tipsView.setText(tips);
    }

    public void setAvator(Drawable avator) {
        this.avator = avator;
        avatarView.setImageDrawable(avator);
    }

    /**
     * Passes a null URL when logged out, together with the default avatar drawable resource for
     * ImageLoader to use.
     */
    public void loadUserAvator() {
        String avUrl;
        if (AccountManager.isLoggedIn()) {
            avUrl = AccountManager.userInfo.avatar;
        } else {
            avUrl = null;
        }
        ImageLoader.loadRoundedImage(avatarView, avUrl, R.drawable.user_avator_default);
    }

    /**
     * Example: with a width of 1080, lineStartX 48 and lineEndX 0, each divider runs from x 48 to
     * x 1080.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBottomLine) {
            canvas.drawLine(lineStartX, getHeight(), getWidth() - lineEndX, getHeight(), linePaint);
        }

        if (showTopLine) {
            canvas.drawLine(lineStartX, 0, getWidth() - lineEndX, 0, linePaint);
        }
    }
}
