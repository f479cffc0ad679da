/*
 * Binds income records to rows that show a description, a creation time and a signed, colored
 * amount. The owning fragment hands rows in through setItems or addItems and then notifies the
 * RecyclerView itself, because neither method fires a change event. getItemCount reads the same
 * list, so it reports 0 until a list arrives.
 */
package com.app.quba.mainhome.mine.income;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.utils.MoneyFormatter;

import java.util.List;

public class IncomeAdapter extends RecyclerView.Adapter {

    /**
     * Null until the first setItems or addItems. addItems may adopt the caller's list as this
     * field, so later appends change that list too.
     */
    private List<IncomeEntity> items;
    private Context context;
    private int detailType;
    public IncomeAdapter(Context context, int type) {
        this.context = context;
        detailType = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IncomeViewHolder(LayoutInflater.from(context).inflate(R.layout.income_item_detail,null,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IncomeEntity item = items.get(position);
        if (holder instanceof IncomeViewHolder) {
            IncomeViewHolder incomeViewHolder = (IncomeViewHolder) holder;
            incomeViewHolder.descView.setText(item.description);
            incomeViewHolder.createTimeView.setText(item.createdAt);
            // coinType 0 prints the integer amount unchanged. Any other coinType prints the result
            // of MoneyFormatter.divide on the amount with 100 and 2. transactionType 0 gets a "+ "
            // prefix and the primary color; every other value gets "- " and a fixed color.
            if(item.coinType == 0){
                if (item.transactionType == 0) {
                    incomeViewHolder.numView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    incomeViewHolder.numView.setText("+ "+ item.amount);
                }else{
                    incomeViewHolder.numView.setTextColor(Color.parseColor("#333333"));
                    incomeViewHolder.numView.setText("- " + item.amount);
                }
            }else{
                if (item.transactionType == 0) {
                    incomeViewHolder.numView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    incomeViewHolder.numView.setText("+ "+ MoneyFormatter.divide(item.amount,100L,2).toString());
                }else{
                    incomeViewHolder.numView.setTextColor(Color.parseColor("#333333"));
                    incomeViewHolder.numView.setText("- " + MoneyFormatter.divide(item.amount,100L,2).toString());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<IncomeEntity> items) {
        this.items = items;
    }

    /**
     * When a list already exists, the new rows are appended in place, so a second page of 10 after
     * a first page of 10 leaves 20 rows.
     */
    public void addItems(List<IncomeEntity> items){
        if(this.items == null){
            this.items = items;
        }else{
            this.items.addAll(items);
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class IncomeViewHolder extends RecyclerView.ViewHolder{
        public TextView descView,numView,createTimeView;

        public IncomeViewHolder(@NonNull View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.tv_income_desc);
            createTimeView = itemView.findViewById(R.id.tv_income_create);
            numView = itemView.findViewById(R.id.tv_income_num);
        }
    }
}
