/*
 * Runs a nine-cell lottery grid. A worker thread decodes the cell bitmaps into nine TouchArea
 * entries, then posts message 1 to a main-thread Handler, which hands the list to LotteryView and
 * calls surfaceCreated to draw it. The start listener always returns 5 to LotteryView, and the
 * winning listener shows a toast with the text of the prize at the index it reports.
 */
package com.app.quba.luckywheel;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.luckywheel.view.LotteryView;
import com.app.quba.model.TouchArea;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.utils.ToastUtil;

/**
 * 九宫格抽奖
 */
public class LuckyNineWheelActivity extends QubaBaseActivity implements View.OnClickListener {
    private TextView withdrawValueView;
    private ImageView backButton;
    private LotteryView lotteryView;
    /**
     * The worker thread in initViews fills this list, and the main thread reads it only after
     * message 1 arrives; it holds the nine cells in creation order, indexes 0 to 8.
     */
    private List<TouchArea> prizes;
    /**
     * The Handler is created with no Looper argument, so it binds to the thread that constructs
     * the activity, the main thread, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // Only what == 1 is handled; the prizes are set before surfaceCreated so the view
                // has all nine cells and their bitmaps when it draws.
                lotteryView.setPrizeBeans(prizes);
                lotteryView.surfaceCreated(lotteryView.getHolder());
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_nine_wheel);
        initViews();
        setListeners();
    }
    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    private void initViews() {
        lotteryView = (LotteryView) findViewById(R.id.lotteryView);
        backButton = findViewById(R.id.back);
        withdrawValueView = (TextView) findViewById(R.id.withdraw_value);
        backButton = findViewById(R.id.back);
        prizes = new ArrayList<>();
        // The 18 bitmap decodes happen off the main thread so onCreate does not block; the view
        // gets the list only through the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < 9; i++) {
                    TouchArea prizeBean = new TouchArea();
                    prizeBean.setText("奖品：" + i);
                    // Size is one more than the loop index, so it runs from 1 to 9, e.g. cell 4
                    // gets size 5.
                    prizeBean.setSize(i + 1);
                    prizeBean.setPressedImage(BitmapFactory.decodeResource(getResources(), R.drawable.nine_wheel_item_white_bg));
                    // Index 4 gets the start-button image, and the other eight cells get the red
                    // packet image.
                    if (i == 4) {
                        prizeBean.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.nine_wheel_start_enble));
                    } else {
                        prizeBean.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.nine_wheel_redpacket));
                    }
                    prizes.add(prizeBean);
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }
    private void setListeners() {
        backButton.setOnClickListener(this);
        lotteryView.setOnStartClickListener(new LotteryView.OnStartClickListener() {

            @Override
            public int onStartClick() {
                // The string is constant, so every start click returns 5 to LotteryView.
                return Integer.parseInt("5");
            }
        });

        lotteryView.setOnTransferWinningListener(new LotteryView.OnTransferWinningListener() {

            @Override
            public void onTransferWinning(int index) {
                // The index is used on prizes directly, so LotteryView must report a value from 0
                // to 8, otherwise get throws IndexOutOfBoundsException.
                ToastUtil.show(getApplication(), prizes.get(index).getText());
            }
        });
    }
    /**
     * 点击返回键
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }
    @Override
    protected String getPageName() {
        return "page_lucky_wheel";
    }
}
