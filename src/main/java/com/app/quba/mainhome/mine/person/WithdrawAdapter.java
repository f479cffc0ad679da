/*
 * Binds withdrawal amount options to rows and tracks which one is selected. A row click only
 * reports its position to WithdrawItemClickListener. The caller then calls setSelectedPosition,
 * which rebinds every row so the chosen item takes the selected colors and background. A row whose
 * denomination is "0.3" and whose status is not 1 shows a pulsing guide image. Its AnimatorSet is
 * stored as a view tag, so a later bind or a recycle can cancel it before another starts.
 */
package com.app.quba.mainhome.mine.person;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.utils.Logger;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition runs.
     */
    private int selectedPosition = -1;
    private boolean hasSelection = false;
    private List<WithdrawItem> items;
    private WithdrawItemClickListener itemClickListener;

    public WithdrawAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebinds all rows rather than just the old and new ones, so both highlights update without
     * tracking the previous index.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        hasSelection = true;
        notifyDataSetChanged();
    }

    public void setItemClickListener(WithdrawItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<WithdrawItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<WithdrawItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WithdrawViewHolder(LayoutInflater.from(context).inflate(R.layout.withdraw_item, parent, false));
    }

    /**
     * 设置 循环变大缩小 的动画
     */
    private void startPulse(View view) {
        view.setVisibility(View.VISIBLE);
        // Cancelling first keeps a rebound view from running two endless animators at once.
        cancelPulse(view);
        AnimatorSet set = new AnimatorSet();
        // The resource id serves only as a tag key, pairing the view with the set that cancelPulse
        // reads later.
        view.setTag(R.id.iv_guide_withdraw, set);
        // Scales 1 → 1.15 → 1 over 500 ms. The INFINITE repeat count repeats forever, and
        // bringToFront keeps the pulsing view above its siblings.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.15f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.15f, 1);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());

        set.play(scaleX).with(scaleY);
        view.bringToFront();
        set.start();
    }

    /**
     * Returns at once for a null view. Otherwise it cancels whatever AnimatorSet is tagged on the
     * view and clears the tag, and does nothing more if no set is there.
     */
    private void cancelPulse(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(R.id.iv_guide_withdraw);
        if (tag instanceof AnimatorSet) {
            ((AnimatorSet) tag).cancel();
        }
        view.setTag(R.id.iv_guide_withdraw, null);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Without this, the infinite pulse would keep running on a row that has left the screen.
        if (holder instanceof WithdrawViewHolder) {
            cancelPulse(((WithdrawViewHolder) holder).guideView);
        }
    }



    /**
     * Hides the guide and clears any view animation on it, but only while it is visible.
     */
    private void hideGuide(WithdrawViewHolder viewHolder){
        // 隐藏手指动画
        Logger.logDebug("removeHandGuide","iv_guide_withdraw.getVisibility()=" + viewHolder.guideView.getVisibility());
        if (viewHolder.guideView != null && viewHolder.guideView.getVisibility() == View.VISIBLE) {
            viewHolder.guideView.clearAnimation();
            viewHolder.guideView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding, such as a missing list or a bad position, is logged and
        // the row keeps whatever it showed before.
        try {
            final WithdrawItem item = items.get(position);
            if (item == null) {
                return;
            }
            WithdrawViewHolder viewHolder = (WithdrawViewHolder) holder;
            viewHolder.amountView.setText(item.denomination);
            TextPaint textPaint = viewHolder.amountView.getPaint();
            // Stroking the glyphs with width 1 on top of the fill makes the amount look bolder.
            textPaint.setStrokeWidth(1);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            if (!TextUtils.isEmpty(item.label)) {
                viewHolder.labelView.setVisibility(View.VISIBLE);
                viewHolder.labelView.setText(item.label);
                if (item.status == 1) {
                    viewHolder.labelView.setBackgroundResource(R.drawable.shape_label_un);
                } else {
                    viewHolder.labelView.setBackgroundResource(R.drawable.shape_label);
                }
            } else {
                viewHolder.labelView.setVisibility(View.GONE);
            }

            // The match is a string comparison, so "0.30" or "0.3 " would not show the guide.
            if ("0.3".equalsIgnoreCase(item.denomination) && item.status != 1) {
                viewHolder.guideView.setVisibility(View.VISIBLE);
                startPulse(viewHolder.guideView);
            } else {
                cancelPulse(viewHolder.guideView);
                viewHolder.guideView.setVisibility(View.GONE);
                hideGuide(viewHolder);
            }
            viewHolder.typeView.setText(item.type_desc);
            viewHolder.typeView.setVisibility(!TextUtils.isEmpty(item.type_desc) ? View.VISIBLE : View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position this row was last bound at; selecting the item is
                        // left to the listener.
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            ColorStateList tvColorSel = context.getResources().getColorStateList(R.color.withdraw_txt_selected);
            ColorStateList tvColorNor = context.getResources().getColorStateList(R.color.withdraw_txt_normal);

            // An item with status 1 never gets selected styling, even when selectedPosition points
            // at it; for example, selectedPosition 2 on a status-1 item shows normal colors.
            if (selectedPosition == position && item.status != 1) {
                viewHolder.amountView.setTextColor(tvColorSel);
                viewHolder.unitView.setTextColor(tvColorSel);
                Logger.logDebug("PersonListAdapter", "AttentionListAdapter selectedIdx:" + selectedPosition);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_withdraw_bg_1);
            } else {
                viewHolder.amountView.setTextColor(tvColorNor);
                viewHolder.unitView.setTextColor(tvColorNor);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_withdraw_bg_2);
            }

        } catch (Exception e) {
            Logger.logWarning("PersonListAdapter", "AttentionListAdapter error:" + e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface WithdrawItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Static, so it holds no reference to the adapter; the outer class can still read its private
     * views directly.
     */
    public static class WithdrawViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        private TextView amountView, unitView, labelView, typeView;
        private ImageView guideView;
        public WithdrawViewHolder(@NonNull View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.tv_amount);
            typeView = itemView.findViewById(R.id.tv_withdraw_type);
            itemLayout = itemView.findViewById(R.id.layout_item_withdraw);
            unitView = itemView.findViewById(R.id.tv_unit);
            labelView = itemView.findViewById(R.id.tv_label_tag);
            guideView = itemView.findViewById(R.id.iv_guide_withdraw);
        }
    }

}
