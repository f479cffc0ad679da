/*
 * A RecyclerView adapter that lists coin ranking rows. setItems copies the given items into the
 * adapter's own list and redraws everything. Binding gives the first three positions medal
 * backgrounds and the remaining rows their numeric rank, hides the divider on the last row, and
 * forwards row taps to an optional listener.
 */
package com.app.quba.luckywheel.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.model.RankItem;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.utils.CollectionUtils;

public class CoinRankAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Owned list that is cleared and refilled by setItems, never replaced.
     */
    private List<RankItem> rankItems;
    /**
     * Receives row taps; while it is null, taps do nothing.
     */
    private OnRankClickListener listener;

    public CoinRankAdapter(Context context) {
        this.context = context;
        rankItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lucky_wheel_coin_rank_item, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RankViewHolder rankViewHolder = (RankViewHolder) holder;
        RankItem item = rankItems.get(position);
        // Text and background are cleared first because holders are reused, and a recycled
        // top-three row would otherwise keep its medal.
        rankViewHolder.rankText.setText("");
        rankViewHolder.rankText.setBackgroundResource(0);
        if (position == 0) {
            rankViewHolder.rankText.setBackgroundResource(R.drawable.lucky_wheel_rank_1);
        } else if (position == 1) {
            rankViewHolder.rankText.setBackgroundResource(R.drawable.lucky_wheel_rank_2);
        } else if (position == 2) {
            rankViewHolder.rankText.setBackgroundResource(R.drawable.lucky_wheel_rank_3);
        } else {
            // From position 3 onward the item's own rankNum is shown rather than the position.
            rankViewHolder.rankText.setText("" + item.rankNum);
        }
        rankViewHolder.nameText.setText(item.name);
        rankViewHolder.coinText.setText(item.totalCoins);
        // The divider is hidden only on the final row, so the list has no trailing line.
        if (position == getItemCount() - 1) {
            rankViewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            rankViewHolder.divider.setVisibility(View.VISIBLE);
        }
        rankViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRankClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankItems == null ? 0 : rankItems.size();
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public final TextView rankText;
        public final TextView nameText;
        public final TextView coinText;
        public final View divider;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_number);
            nameText = itemView.findViewById(R.id.tv_title);
            coinText = itemView.findViewById(R.id.tv_coin);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * A null or empty argument leaves the adapter empty, since the old items are cleared first.
     */
    public void setItems(List<RankItem> rankItems) {
        this.rankItems.clear();
        if (!CollectionUtils.isEmpty(rankItems)) this.rankItems.addAll(rankItems);
        notifyDataSetChanged();
    }

    public interface OnRankClickListener {
        void onRankClick(RankItem item);
    }
}
