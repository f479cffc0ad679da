/*
 * Shows one feed video and its related content: the intent supplies a news id, a detail request
 * fills the title, source and time, and on success it plays the first media item, loads related
 * news into a non-scrolling list mixed with ads, binds the share view and requests a native
 * express ad. readIntent and initViews must run before loadDetail, because the request uses newsId
 * and its callback writes into the views. On resume it shows the FEED red-circle timer and routes
 * its progress to the reward float window. Touch releases resume that timer, and pause stops it
 * and all video playback.
 */
package com.app.quba.feed.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayerStandard;

import com.app.hubert.guide.util.ScreenUtils;
import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.feed.FeedAdapter;
import com.app.quba.feed.FeedCallback;
import com.app.quba.feed.FeedDetailShareView;
import com.app.quba.feed.FeedItem;
import com.app.quba.feed.FeedData;
import com.app.quba.utils.TimeFormatter;
import com.app.quba.feed.feeddetail.FeedVideoSubActivity;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.network.FeedApi;
import com.app.quba.network.FeedApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.FontSizeManager;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;
import com.app.quba.view.TitleBar;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.util.DateUtil;

public class FeedVideoDetailActivity extends QubaBaseActivity implements QubaBaseActivity.TouchListener {
    private String newsId = "";
    private String newsSource = "";
    private TextView videoTitle, videoSource, videoTime;
    private FrameLayout videoContainer, adContainer;
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    private TitleBar titleBar;
    private TTAdNative adNative;
    private LinearLayout recommendLayout;
    private NestedScrollView scrollView;
    private TTNativeExpressAd expressAd;
    /**
     * Static, so it is shared by every call to start; each call flips it, so launches alternate
     * between FeedVideoSubActivity (when it was 0) and this class (when it was 1).
     */
    public static int launchToggle = 0;

    private RedCircleManager.RedCircleView smallVideoListener;

    public static void start(Context context, String newsId, String newsSource) {
        Logger.logDebug("FeedDetailActivity", "newsId=" + newsId);
        // Opening a detail from a detail page finishes the current one first, so the new page
        // replaces it instead of stacking on top.
        if (context instanceof FeedVideoDetailActivity) {
            ((FeedVideoDetailActivity) context).finish();
        }
        Intent intent;
        // Example: first call sees 0, sets 1 and opens FeedVideoSubActivity; the next call sees 1,
        // sets 0 and opens this class.
        if (launchToggle == 0) {
            launchToggle = 1;
            intent = new Intent(context, FeedVideoSubActivity.class);
        } else {
            launchToggle = 0;
            intent = new Intent(context, FeedVideoDetailActivity.class);
        }

        intent.putExtra("newsId", newsId);
        intent.putExtra("newsSource", newsSource);
        // A non-Activity context such as the application has no task to launch into, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private FeedDetailShareView shareView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setFloatWindowEnabled(true);
        setPageScene("scene_feed");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_video_detail);
        // Order matters: newsId must be read and the views found before loadDetail, whose request
        // and callback use both.
        readIntent();
        initViews();
        loadDetail();
    }

    private void loadDetail() {
        FeedApi feedApi = (FeedApi) FeedApiClient.getInstance().getService("feed");
        feedApi.getNewsDetail("YOUR_FEED_APP_ID", AccountManager.getAccountId(), newsId, TimeFormatter.getTimestamp())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Everything below sits in one try block, so any exception while parsing
                        // or binding, such as an empty content list at get(0), skips the player,
                        // recommendations, share data and ad together; only the log line after the
                        // block still runs.
                        try {
                            FeedItem item = GsonUtil.getGson().fromJson(data, FeedItem.class);
                            videoTime.setText(DateUtil.format(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
                            videoTitle.setText(item.getNewsTitle());
                            videoSource.setText(item.getNewsSource());

                            titleBar.setBackDesc("");
                            titleBar.setFloating(false);
                            // Alpha 00 makes the title bar background fully transparent.
                            titleBar.setBackgroundColor(Color.parseColor("#00FAFAFA"));

                            // Only the first media item of the content list is played.
                            addVideoPlayer(item.getContent().get(0));
                            // Related news and the express ad are requested only after the detail
                            // has been parsed and bound successfully.
                            loadRecommendFeeds();

                            bindShareData(item);
                            loadExpressAd();
                        } catch (Exception e) {
                        }

                        Logger.logDebug("quba", "newsDetail:" + data);
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        // Errors are only logged, so the page keeps its empty title, source and
                        // time views.
                        Logger.logDebug("quba", "newsDetail:" + errorMessage);

                    }
                });
    }

    private void readIntent() {
        // getStringExtra returns null for a missing extra, so a missing id or source replaces the
        // empty-string defaults with null.
        if (getIntent() != null) {
            newsId = getIntent().getStringExtra("newsId");
            newsSource = getIntent().getStringExtra("newsSource");
        }
    }

    private void initViews() {
        adContainer = (FrameLayout) findViewById(R.id.ad_container_feed_detail);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoSource = (TextView) findViewById(R.id.video_source);
        videoTime = (TextView) findViewById(R.id.video_time);
        videoContainer = (FrameLayout) findViewById(R.id.viedoContainer);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        recommendLayout = (LinearLayout) findViewById(R.id.layout_recommend);
        shareView = (FeedDetailShareView) findViewById(R.id.layout_feed_share);
        // The title size comes from the user's font setting and is applied in dp units.
        videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.getFontSize());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // 创建线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            // Returning false stops the list from scrolling on its own; together with disabled
            // nested scrolling and auto-measure below, the list is laid out at full height and
            // scrolls with the outer NestedScrollView.
            @Override
            public boolean canScrollVertically() {
                //禁止RecycleView内部滑动
                return false;
            }
        };

        // 给RecyclerView设置布局管理器
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);

        feedAdapter = new FeedAdapter(this);
        recyclerView.setAdapter(feedAdapter);
        // Created once here and reused by loadExpressAd.
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        // Registers this activity so onDispatchTouch receives touch events from the base class.
        addTouchListener(this);
    }

    private void bindShareData(FeedItem item) {
        shareView.setData(item);
    }

    private void loadExpressAd() {
        // No ad is requested unless the shared ad config map has an entry for key 105, whose slot
        // id is used below.
        if (TTAdHelper.adConfigs.size() == 0 || TTAdHelper.adConfigs.get(105) == null) {
            return;
        }
        // Only logged: width is screen width minus 20dp and height four fifths of that, e.g.
        // 1080px at density 3 gives 1080 - 60 = 1020 wide and 816 high; the request itself uses
        // the fixed sizes below.
        Logger.logDebug("FeedDetailActivity", "withd=" + (ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 20)) + "height=" + (ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 20)) * 4 / 5);

        // 创建TT广告请求类，广告位id必须
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdHelper.adConfigs.get(105).getSlotId())
                .setSupportDeepLink(true)  //设置是否支持 deeplink
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 280)
                .setImageAcceptedSize(640, 320)
                .build();
        // A failed load clears the ad container; a successful one uses only the first ad returned.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                adContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // Kept in a field so onDestroy can unregister and destroy it.
                expressAd = list.get(0);
                // Listeners are attached before render so the render callbacks reach them.
                setupExpressAd(expressAd);
                expressAd.render();
            }
        });
    }

    private void setupExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
            }

            @Override
            public void onAdShow(View view, int i) {
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // enterTimeMillis comes from the base class; the log shows how long after that the
                // render failed.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - enterTimeMillis));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.logDebug("FeedDetailActivity", "width=" + width + "height=" + height);
                // Clearing first keeps a single ad view in the container if rendering succeeds
                // more than once.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        // Download progress is tracked only for ads whose interaction type is download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            // Set on the first active callback so the start toast shows once per download run;
            // onIdle clears it so a later run shows it again.
            private boolean started;

            @Override
            public void onIdle() {
                // Each callback first checks that this listener is still the one registered for
                // the ad, so callbacks to a replaced or removed listener do nothing.
                if (!isCurrentTask()) {
                    return;
                }
                started = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentTask()) {
                    return;
                }
                Logger.logDebug("FeedDetailActivity", "currBytes =" + currBytes);
                if (!started) {
                    started = true;
                    Toast.makeText(QubaApplication.getAppContext(), "开始下载，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                    Logger.logDebug("FeedDetailActivity", "feed download started");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentTask()) {
                    return;
                }
                // The guard avoids dividing by zero; e.g. 3,000,000 of 12,000,000 bytes gives
                // 3,000,000 * 100 / 12,000,000 = 25 percent.
                if (totalBytes > 0) {
                    long percent = currBytes * 100 / totalBytes;
                    Logger.logDebug("FeedDetailActivity", "feed download paused, percent: " + percent);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrentTask()) {
                    return;
                }
                // Unregistering makes isCurrentTask false from now on, so this listener ignores
                // any further callbacks.
                TTAdHelper.downloadListeners.remove(ad.hashCode());
                Logger.logDebug("FeedDetailActivity", "feed download failed, please re-download");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrentTask()) {
                    return;
                }
                Logger.logDebug("FeedDetailActivity", "feed install finished, click to open");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isCurrentTask()) {
                    return;
                }
                TTAdHelper.downloadListeners.remove(ad.hashCode());
                Logger.logDebug("FeedDetailActivity", "feed download finished, click to install");
            }

            private boolean isCurrentTask() {
                // The registry in TTAdHelper is keyed by the ad's hashCode and compared by
                // reference, so a newer listener stored under the same key silences this one.
                return TTAdHelper.downloadListeners.get(ad.hashCode()) == this;
            }
        };
        // Registered before being attached, so isCurrentTask is already true when the first
        // callback arrives.
        TTAdHelper.downloadListeners.put(ad.hashCode(), downloadListener);
        ad.setDownloadListener(downloadListener);
    }

    private void loadRecommendFeeds() {
        FeedApi feedApi = (FeedApi) FeedApiClient.getInstance().getService("feed");
        FeedCallback<List<FeedData.NewsItem>> callback = new FeedCallback<List<FeedData.NewsItem>>() {
            @Override
            public void onSuccess(List<FeedData.NewsItem> data) {
                // With null data the adapter is not filled and the recommendation section is not
                // made visible.
                if (data != null) {
                    List<AdItem> feedItems = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        // Each related news item is wrapped in an AdItem built with 100 and
                        // carries the news item in feedItem.
                        AdItem item = new AdItem(100);
                        item.feedItem = data.get(i);
                        feedItems.add(item);
                    }
                    // fillAds gets the same list that the adapter holds just below, and its
                    // onLoaded callback only refreshes the adapter, so news items show at once and
                    // the adapter is redrawn when ad loading finishes.
                    AdManager.getInstance().fillAds(AdManager.adConfig, feedItems, new AdManager.AdLoadListener() {
                        @Override
                        public void onLoaded() {
                            feedAdapter.notifyDataSetChanged();
                        }
                    });
                    feedAdapter.setFeedItems(feedItems);
                    feedAdapter.notifyDataSetChanged();
                    recommendLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
            }

            // The raw-string callback is left empty; results arrive through the typed onSuccess
            // above.
            @Override
            public void onSuccess(String data) {
            }
        };
        // The anonymous TypeToken subclass keeps the full generic type Response<List<NewsItem>> at
        // runtime, which Gson needs to parse the list elements.
        callback.setTypeToken(new TypeToken<FeedCallback.Response<List<FeedData.NewsItem>>>() {
        });
        // Asks for 5 related items for the current newsId.
        feedApi.getRelatedNews("YOUR_FEED_APP_ID", newsId, 5, TimeFormatter.getTimestamp())
                .enqueue(callback);
    }

    private void addVideoPlayer(FeedItem.MediaItem media) {
        JZVideoPlayerStandard jzVideoPlayerStandard = new JZVideoPlayerStandard(this);
        // The player fills the container width at a fixed height of 180dp.
        jzVideoPlayerStandard.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 180)));

        // Inserted at index 0, so getChildAt(0) below returns this same player.
        videoContainer.addView(jzVideoPlayerStandard, 0);

        JZVideoPlayerStandard jzvdStd = (JZVideoPlayerStandard) videoContainer.getChildAt(0);
        // The media's data is passed as the play source with an empty title, and playback starts
        // immediately.
        jzvdStd.setUp(media.getData(), 0, "");
        jzvdStd.startVideo();
    }

    @Override
    protected void onDestroy() {
        // Removing the registry entry first makes any pending download callbacks for this ad
        // return early, then the ad is destroyed and the field cleared.
        if (expressAd != null) {
            TTAdHelper.downloadListeners.remove(expressAd.hashCode());
            expressAd.destroy();
            expressAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all videos stops playback when the page leaves the foreground, and the FEED
        // red-circle timer stops with it.
        JZVideoPlayerStandard.releaseAllVideos();
        RedCircleManager.getInstance().stop(RedCircleManager.SourceType.FEED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RedCircleManager.getInstance().show(RedCircleManager.SourceType.FEED);
        // A new listener is built on each resume and handed to the manager via setView, routing
        // timer text, progress and stop events to the reward float window for this activity;
        // reward events are ignored here.
        smallVideoListener = new RedCircleManager.RedCircleView() {
            @Override
            public void onText(String hintTitle) {
                RewardFloatManager.getInstance().finishProgress(FeedVideoDetailActivity.this, hintTitle);
            }

            @Override
            public void onShow(final int process, int seconds, String title, final int progress, boolean showFloat) {
                RewardFloatManager.getInstance().updateRedPacket(FeedVideoDetailActivity.this, process, seconds, progress, showFloat);
            }

            @Override
            public void onStart(float left, int process, int seconds, RedCircleManager.FloatCallback floatCallback) {
                RewardFloatManager.getInstance().updateProgress(FeedVideoDetailActivity.this, left, process, seconds, floatCallback);
            }

            @Override
            public void onReward(String title, String score) {

            }

            @Override
            public void onStop() {
                RewardFloatManager.getInstance().stopProgress(FeedVideoDetailActivity.this);
            }
        };
        RedCircleManager.getInstance().setView(smallVideoListener);

    }


    @Override
    public void onDispatchTouch(MotionEvent event) {
        // Only ACTION_UP resumes the FEED timer, so it restarts each time the user lifts a finger;
        // all other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                RedCircleManager.getInstance().resume(RedCircleManager.SourceType.FEED);
                break;
        }
    }

    @Override
    protected String getPageName() {
        // Page identifier this activity reports to the base class.
        return "p_feed_detail";
    }
}
