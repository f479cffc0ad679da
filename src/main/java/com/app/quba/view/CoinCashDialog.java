/*
 * Shows a coin-to-cash confirmation dialog that touching outside cannot close, and passes its
 * cancel and OK taps to a listener the caller supplies. The amount and the unit rate are fixed at
 * construction, and the hint text is rebuilt from them each time the dialog starts.
 */
package com.app.quba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.quba.R;
import com.app.quba.e.ViewClickListener;
import com.app.quba.utils.MoneyFormatter;

public class CoinCashDialog extends Dialog implements View.OnClickListener {
    private TextView hintView;
    private Context context;
    private ViewClickListener listener;
    private int amount;
    private int unit;
    public CoinCashDialog(@NonNull Context context, int amount, int unit) {
        super(context, R.style.CommoneDialog);
        this.context = context;
        this.amount = amount;
        this.unit = unit;
        // The fallback of 1000 keeps the divisions in onStart from dividing by zero.
        if (this.unit <= 0) this.unit = 1000;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_coin2cash, null);
        hintView = (TextView) view.findViewById(R.id.tv_hint2);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        setContentView(view);
        //点击外部是否可以消失
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hintView != null) {
            // Rounds down to a whole number of units, e.g. amount 2500 with unit 1000 gives 2000,
            // which is then passed to MoneyFormatter.divide with 100000 and 2 places.
            int coinn = ((amount / unit) * unit);
            hintView.setText(context.getString(R.string.dialog_coinn2cash_hint2, String.valueOf(coinn), String.valueOf(MoneyFormatter.divide(coinn, unit * 100, 2))));
        }
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog never dismisses itself here, so closing is left to the listener, which can
        // tell the buttons apart by view id.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
