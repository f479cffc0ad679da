/*
 * Manages the small red packets: it fetches them, shows them in a five-column grid popup under an
 * anchor view, and runs one countdown timer for them. requestPackets replaces the static packet
 * list, then shows the popup and starts the countdown. Each second the timer ticks every packet
 * and notifies up to two listeners. The popup's listener redraws the grid on each tick and
 * restarts the countdown when it finishes, so the timer moves on to the next shortest packet.
 * Tapping a packet closes the popup and requests that packet, showing a reward dialog on success.
 * The singleton, packet list, timer and expiry values are static and shared by all callers.
 */
package com.app.quba.luckywheel.smallredpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.mainhome.redtask.model.RedPacket;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.RedPacketUtil;
import com.app.quba.view.RedPacketView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velmenex.tv.common.lib.util.ClickUtil;

public class TinyRedPackManager {
    public boolean requesting = false;
    private AtomicBoolean loading = new AtomicBoolean(false);

    private PopupWindow popupWindow = null;
    private View contentView = null;
    private PacketAdapter adapter;

    /**
     * Static list replaced as a whole by requestPackets; the adapter and the timer read it by
     * index.
     */
    private static LinkedList<RedPacket> packets = new LinkedList<>();

    private PacketListResponse response;

    private boolean popupShown = false;

    /**
     * The anchor's screen position is captured only when a popup is created, then reused for that
     * show.
     */
    private int anchorX;
    private int anchorY;
    private int anchorHeight;
    private View anchorView;

    private Dialog dialog;

    private static CountDownTimer countDownTimer = null;
    /**
     * Interval of the packet the current countdown targets; it stays Long.MAX_VALUE until a
     * countdown starts.
     */
    public static long nextExpireTime = Long.MAX_VALUE;
    /**
     * Last millisUntilFinished reported by the timer.
     */
    public static long remainingTime = 0;
    private Toast toast = null;
    private String tag = "";
    /**
     * Set by showPopup and cleared when the popup is dismissed, so ticks stop redrawing a closed
     * grid.
     */
    private CountdownListener listener;
    private CountdownListener secondListener;

    private static TinyRedPackManager instance;

    /**
     * Lazy creation with no locking.
     */
    public static TinyRedPackManager getInstance() {
        if (instance == null) {
            instance = new TinyRedPackManager();
        }
        return instance;
    }

    private TinyRedPackManager() {

    }

    /**
     * A popup that is already showing is dismissed first; its dismiss listener clears popupWindow,
     * the adapter and the tick listener.
     */
    public void showPopup(Context context, View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (popupWindow == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_red_window, null);
            RecyclerView recyclerView = contentView.findViewById(R.id.tiny_pack_gird_item);
            // Five packets per row.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PacketAdapter(context);
            recyclerView.setAdapter(adapter);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];
            anchorHeight = anchor.getHeight();

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupWindow = null;
                    clearListener();
                    adapter = null;
                }
            });
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.setAnimationStyle(R.style.pop_animation);
        // The y offset is the anchor's top plus its height minus one item line height; for
        // example, top 300, height 120 and a line height of 2 gives 418.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorX, anchorY + anchorHeight - context.getResources().getDimensionPixelSize(R.dimen.item_line_height));
        popupWindow.update();

        // Redraws the whole grid every second, and when the timer finishes it restarts the
        // countdown toward the next positive packet time.
        setListener(new TinyRedPackManager.CountdownListener() {
            @Override
            public void onCountdownTick(long millisUntilFinished) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCountdownFinished() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                startCountdown();
            }
        });
        startCountdown();
        // Dismisses the popup on touches outside its content
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The coordinates are relative to the popup content. A down event outside the
                // content bounds, or an outside event, dismisses the popup and consumes the touch.
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                int contentViewWidth = contentView == null ? 0 : contentView.getWidth();
                int contentViewHeight = contentView == null ? 0 : contentView.getHeight();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= contentViewWidth) || (y < 0) || (y >= contentViewHeight))) {
                    dismissPopup();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissPopup();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Exceptions thrown while dismissing are ignored.
     */
    public void dismissPopup() {
            try {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } catch (Exception e) {

            }
    }

    // Scans for the shortest left time; the result is not used
    private void sortPackets() {
        if (packets.size() > 0) {
            int min = packets.get(0).countdown;

            for (int i = 0; i < packets.size() - 1; i++) {
                if (i == packets.size() - 2) continue;
                int nextTime = packets.get(i + 1).countdown;
                if (min > nextTime) {
                    min = nextTime;
                }
            }
        }
    }

    /**
     * The caller passes the packet id, not the grid position. It is sent as the request id and
     * also picks the ad code by id % 4; for example, id 7 gives 3.
     */
    private void openPacket(int position, Context context) {
        Logger.logDebug("TinyRedPackManager", "position>>" + position + "mContext " + context);

        dismissPopup();

        RedPacketUtil.requestRedPacket(position + "", new RedPacketUtil.RedPacketCallback() {
            @Override
            public void onSuccess(String title, int coins, String scene, boolean grantCoins, int btnColorType, int rewardType) {
                loading.set(false);
                // When the returned dialog is already showing, the method returns early and skips
                // the refresh broadcast.
                dialog = DialogHelper.showRedOpenDialog(title, coins, scene, AdManager.getAdCode(position % 4, rewardType), true, grantCoins, btnColorType, rewardType);
                if (dialog.isShowing()) {
                    return;
                }
                dialog.show();
                // The refresh_redtask local broadcast is sent after the dialog opens.
                Intent intent = new Intent("refresh_redtask");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getCurrentContext()).sendBroadcast(intent);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                loading.set(false);
            }
        });
    }

    class PacketAdapter extends RecyclerView.Adapter {

        private Context context;

        public PacketAdapter(Context context) {
            this.context = context;
        }

        public PacketViewHolder createPacketView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.red_item, parent, false);
            return new PacketViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPacket((PacketViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPacketView(parent, viewType);
        }

        public void bindPacket(PacketViewHolder holder, final int position) {
            // Each bound holder is kept out of the recycle pool.
            holder.setIsRecyclable(false);
            final RedPacket item = packets.get(position);
            holder.packetView.updateTime(item.countdown, item.interval);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HashMap<>();
                    // Rapid repeat taps are ignored, and any exception from opening the packet is
                    // swallowed.
                    if (!ClickUtil.isFastClick()) {
                        try {
                            openPacket(item.id, context);
                        } catch (Exception e1) {

                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return packets.size();
        }
    }

    private class PacketViewHolder extends RecyclerView.ViewHolder {
        RedPacketView packetView;

        public PacketViewHolder(View itemView) {
            super(itemView);
            packetView = itemView.findViewById(R.id.tiny_red_pack_item);
        }
    }

    public void reset() {
    }

    /**
     * A null anchor keeps the previously stored one, so the popup can still be placed.
     */
    public void requestPackets(Context context, View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        ApiClient.getInstance()
                .getVideoApi()
                .getRedPacketList()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("TinyRedPackManager", "requestData OnSucceed " + result);
                        // A null body or null data returns silently, and any code other than 1 is
                        // ignored.
                        response = new Gson().fromJson(result, PacketListResponse.class);
                        if (response == null || response.getData() == null) return;

                        if (response.getCode() == 1) {
                            // Null entries are dropped while building a new list, which then
                            // replaces the static one in a single assignment.
                            LinkedList<RedPacket> temp = new LinkedList<>();
                            for (int i = 0; i < response.getData().size(); i++) {
                                RedPacket item = response.getData().get(i);
                                if (item != null) temp.add(item);
                            }
                            packets = temp;
                            sortPackets();
                            TinyRedPackManager.getInstance().showPopup(context, TinyRedPackManager.this.anchorView);
                            startCountdown();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }

    /**
     * Only one listener is held, so each call replaces the previous one.
     */
    public void setListener(CountdownListener countdownListener) {
        listener = countdownListener;
    }

    public void clearListener() {
        listener = null;
    }

    public interface CountdownListener {
        void onCountdownTick(long millisUntilFinished);
        void onCountdownFinished();
    }

    // Counts down to the packet with the shortest positive left time
    public void startCountdown() {
        // Chooses the smallest positive countdown; for countdowns 0, 45 and 12 it picks 12 and
        // records that packet's interval.
        long minimal = Long.MAX_VALUE;
        for (int i = 0; i < packets.size(); i++) {
            long leftTime = packets.get(i).countdown;
            if (leftTime < minimal && leftTime > 0) {
                nextExpireTime = packets.get(i).interval;
                minimal = leftTime;
            }
        }
        // The old timer is cancelled before the early return, so when no packet has a positive
        // countdown, no timer runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (minimal <= 0 || minimal == Long.MAX_VALUE) return;
        Logger.logDebug("TinyRedPackManager", "startCountTimer leftTime " + minimal);
        // Countdowns are in seconds: the timer runs minimal seconds and ticks once per second.
        countDownTimer = new CountDownTimer(minimal * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (int i = 0; i < packets.size(); i++) {
                    // Each packet's countdown is decremented under a lock on the list.
                    synchronized (packets) {
                        packets.get(i).tickCountdown();
                    }
                }
                remainingTime = millisUntilFinished;
                if (listener != null) {
                    listener.onCountdownTick(millisUntilFinished);
                }
                if (secondListener != null) {
                    secondListener.onCountdownTick(millisUntilFinished);
                }
                Logger.logDebug("TinyRedPackManager", "CountDownTimer countdown");
            }

            @Override
            public void onFinish() {
                // The finish step ticks every packet once more before notifying, so the packet
                // that reached its end is updated before the popup listener restarts the
                // countdown.
                for (int i = 0; i < packets.size(); i++) {
                    synchronized (packets) {
                        packets.get(i).tickCountdown();
                    }
                }
                if (listener != null) {
                    listener.onCountdownFinished();
                }
                if (secondListener != null) {
                    secondListener.onCountdownFinished();
                }
            }
        };
        countDownTimer.start();
    }

}
