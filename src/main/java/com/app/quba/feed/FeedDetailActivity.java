/*
 * Shows one news article: a title row, an author row, an ad row and the filtered body go into
 * contentAdapter, surrounded by a share bar, recommended news, an express ad, an egg-reward
 * countdown and a reward float. onCreate reads the intent, builds the views and then calls
 * loadDetail. Its success callback fills the content list and then starts the recommendation
 * request and the ad load, and a non-null recommendation result in turn triggers the egg reward
 * request. onResume and onPause show and stop the FEED red-circle reward, and onDestroy cancels
 * the countdown, the pending toast and the ad. Ad download callbacks go through the static
 * TTAdHelper.downloadListeners map, keyed by the ad's hash code.
 */
package com.app.quba.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.feed.feeddetail.FeedDetailSubActivity;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.mainhome.littlevideo.util.MainHandler;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.model.RewardStatus;
import com.app.quba.network.ApiClient;
import com.app.quba.network.FeedApi;
import com.app.quba.network.FeedApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.network.TypedCallback;
import com.app.quba.utils.TimeFormatter;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;
import com.app.quba.view.DetailEggView;
import com.app.quba.view.LadderRewardView;
import com.app.quba.view.TitleBar;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedDetailActivity extends QubaBaseActivity implements QubaBaseActivity.TouchListener {
    /**
     * Static and shared by every instance. Each open call flips it, so successive opens alternate
     * between the two activity classes.
     */
    public static int launchToggle;

    private String title;
    /**
     * Starts empty, but readIntent overwrites it with the extra, which is null when the intent
     * carries no newsId.
     */
    private String newsId = "";

    private TitleBar titleBar;
    private LadderRewardView rewardView;
    private ImageView guideView;
    private RecyclerView contentList;
    private ContentAdapter contentAdapter;

    private RecyclerView recommendList;
    private FeedAdapter recommendAdapter;

    private LinearLayout recommendTop;
    private FeedDetailShareView shareView;
    private DetailEggView eggView;
    private NestedScrollView scrollView;
    /**
     * Recreated on each onResume and handed to RedCircleManager, where it forwards progress events
     * to RewardFloatManager.
     */
    private RedCircleManager.RedCircleView playListener;

    /**
     * Countdown returned by the egg view once a reward is available. It is kept only so onDestroy
     * can cancel it.
     */
    private CountDownTimer timer;

    private TTAdNative adNative;
    private FrameLayout adContainer;
    /**
     * The single loaded express ad. Its hash code keys this page's entry in
     * TTAdHelper.downloadListeners, and onDestroy destroys it.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Kept in a field so that the same instance posted to MainHandler can be removed again in
     * onDestroy.
     */
    private final Runnable readToastTask = new Runnable() {
        @Override
        public void run() {
            showReadToast();
        }
    };

    /**
     * When the context is a FeedDetailActivity, that page finishes before the next one starts.
     * Example: with launchToggle 0, the call sets it to 1 and starts FeedDetailSubActivity; the
     * next call sets it back to 0 and starts FeedDetailActivity.
     */
    public static void open(Context context, String title, String newsId) {
        if (context instanceof FeedDetailActivity) {
            ((FeedDetailActivity) context).finish();
        }
        Intent intent;
        if (FeedDetailActivity.launchToggle == 0) {
            FeedDetailActivity.launchToggle = 1;
            intent = new Intent(context, FeedDetailSubActivity.class);
        } else {
            FeedDetailActivity.launchToggle = 0;
            intent = new Intent(context, FeedDetailActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("newsId", newsId);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are already in place while the base class's
        // onCreate runs.
        setFloatWindowEnabled(true);
        setPageScene("scene_feed");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        readIntent();

        // Views and both adapters must exist before loadDetail, because it and its callbacks
        // use titleBar, contentAdapter and shareView.
        initViews();

        loadDetail();

    }

    /**
     * Requests the article by newsId with the account id and a timestamp. An error is only logged,
     * and then no content, recommendations, share data or ad are loaded.
     */
    private void loadDetail() {
        titleBar.setBackDesc(title);
        ((FeedApi) FeedApiClient.getInstance().getService("feed"))
                .getNewsDetail("YOUR_FEED_APP_KEY", AccountManager.getAccountId(), newsId, TimeFormatter.getTimestamp())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // Any exception while parsing or building the list is swallowed. Nothing
                        // after the failing step runs, but the response is still logged below.
                        try {
                            FeedItem feedItem = GsonUtil.getGson().fromJson(s, FeedItem.class);
                            FeedItem.MediaItem titleItem = new FeedItem.MediaItem();
                            titleItem.setType("title");
                            titleItem.setData(feedItem.getNewsTitle());

                            // The response is parsed again into separate objects only to read the
                            // author and the create time, which have the same values as in
                            // feedItem.
                            FeedItem mediaItem2 = GsonUtil.getGson().fromJson(s, FeedItem.class);
                            FeedItem.MediaItem authorItem = new FeedItem.MediaItem();
                            authorItem.setType("author");
                            authorItem.setData(mediaItem2.getAuthor());
                            authorItem.setTime(mediaItem2.getCreateTime());

                            FeedItem mediaItem3 = GsonUtil.getGson().fromJson(s, FeedItem.class);
                            // Row typed "ad" with empty data. It always sits third, after the
                            // title and author rows.
                            FeedItem.MediaItem adTitleItem = new FeedItem.MediaItem();
                            adTitleItem.setType("ad");
                            adTitleItem.setData("");
                            adTitleItem.setTime(mediaItem3.getCreateTime());

                            List<FeedItem.MediaItem> list = new ArrayList<>();
                            list.add(titleItem);
                            list.add(authorItem);
                            list.add(adTitleItem);

                            // Body rows follow the three fixed rows in server order, and a row
                            // whose data is empty or only whitespace is dropped. A null content
                            // list or null row data throws, which ends the callback through the
                            // catch below.
                            for (int i = 0; i < feedItem.getContent().size(); i++) {
                                //剔除空的FeedItem
                                if (!TextUtils.isEmpty(feedItem.getContent().get(i).getData().trim())) {
                                    list.add(feedItem.getContent().get(i));
                                }
                            }
                            // Order here: the content first, then the recommendation request, then
                            // share buttons bound to this item, then the ad request. All four run
                            // only after a successful parse.
                            contentAdapter.setItems(list);
                            loadRecommend();

                            setDetail(feedItem);

                            loadExpressAd();

                        } catch (Exception e) {

                        }

                        Logger.logDebug("quba", "newsDetail:" + s);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger.logDebug("quba", "newsDetail:" + message);
                    }
                });
    }

    private void loadExpressAd() {

        // No request is made unless TTAdHelper.adConfigs holds an entry for key 105, whose slot id
        // is used below.
        if (TTAdHelper.adConfigs.size() == 0 || TTAdHelper.adConfigs.get(105) == null) {
            return;
        }

        // Screen width minus 20dp, with the height at 4:5. For example, a 1080px screen at density
        // 3 gives 1080 - 60 = 1020 and 816. These values only go to the log; the slot asks for
        // fixed 640x280 express and 640x320 image sizes.
        int width = com.app.hubert.guide.util.ScreenUtils.getScreenWidth(this) - com.app.hubert.guide.util.ScreenUtils.dp2px(this, 20);
        int height = width * 4 / 5;

        Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "withd=" + width + "height=" + height);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(TTAdHelper.adConfigs.get(105).getSlotId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 280)
                .setImageAcceptedSize(640, 320).build();
        // Only one ad is requested. On error, any earlier ad view is cleared from the container.
        adNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                adContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // The listener is attached before render() so that the render success or failure
                // callback reaches it.
                expressAd = list.get(0);
                bindAd(expressAd);
                expressAd.render();//渲染广告
            }
        });

    }


    private void bindAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                // Logs the time elapsed since enterTimeMillis, an inherited field.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - enterTimeMillis));

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "width=" + width + "height=" + height);
                // Old contents are removed first, so the container holds only the newly rendered
                // ad view.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });


        // Only download ads get a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        // Stored under the ad's hash code, so isActiveAd can check that it is still this ad's
        // listener. onDestroy removes the entry.
        DownloadListener2 downloadListener = new DownloadListener2(this);
        TTAdHelper.downloadListeners.put(ad.hashCode(), downloadListener);
        ad.setDownloadListener(downloadListener);

    }


    /**
     * After one second the share bar is hidden, and the recommendation list with its header takes
     * its place.
     */
    private void showRecommendDelayed() {
        recommendList.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareView.setVisibility(View.GONE);
                recommendList.setVisibility(View.VISIBLE);
                recommendTop.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Requests 5 recommended items for newsId. A null result ends here, so the egg reward is then
     * never requested. Errors and finish are ignored.
     */
    private void loadRecommend() {
        FeedApi api = (FeedApi) FeedApiClient.getInstance().getService("feed");
        FeedCallback<List<FeedData.NewsItem>> callback = new FeedCallback<List<FeedData.NewsItem>>() {
            @Override
            public void onSuccess(List<FeedData.NewsItem> newsItems) {
                if (newsItems != null) {
                    List<AdItem> items = new ArrayList<>();
                    for (int i = 0; i < newsItems.size(); i++) {
                        // Each news item is wrapped as an AdItem(100) with its feedItem set, so
                        // the recommendation adapter receives AdItems throughout.
                        AdItem item = new AdItem(100);
                        item.feedItem = newsItems.get(i);
                        items.add(item);
                    }
                    // The list passed to fillAds is then given to setFeedItems. When fillAds
                    // reports onLoaded, the recommendation adapter is refreshed.
                    AdManager.getInstance().fillAds(AdManager.adConfig, items, new AdManager.AdLoadListener() {
                        @Override
                        public void onLoaded() {
                            recommendAdapter.notifyDataSetChanged();
                        }
                    });
                    recommendAdapter.setFeedItems(items);
                    contentAdapter.notifyDataSetChanged();
                    showRecommendDelayed();
                    loadEggReward();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFinish(String s) {

            }
        };

        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // parse the wrapped list.
        callback.setTypeToken(new TypeToken<FeedCallback.Response<List<FeedData.NewsItem>>>() {
        });

        api.getRecommend("YOUR_FEED_APP_KEY", this.newsId, 5, TimeFormatter.getTimestamp()).enqueue(callback);
    }

    private void loadEggReward() {
        TypedCallback<RewardStatus> callback = new TypedCallback<RewardStatus>() {
            @Override
            public void onSuccess(RewardStatus data) {
                // Only a positive count shows the egg view. The returned countdown is kept for
                // onDestroy, and the read toast appears 2000 ms later through MainHandler.
                if (data.getCount() > 0) {
                    eggView.setVisibility(View.VISIBLE);
                    timer = eggView.startCountdown();
                    MainHandler.getInstance().postDelayed(readToastTask, 2000);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        };

        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<RewardStatus>>() {
        });

        ApiClient.getInstance().getVideoApi().getEggTaskInfo().enqueue(callback);
    }

    /**
     * Binds the share buttons to this item. Before this call the buttons have no click handlers.
     */
    private void setDetail(FeedItem feedItem) {
        shareView.setData(feedItem);
    }

    private void readIntent() {
        // A missing extra gives null, so title and newsId can become null here.
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            newsId = getIntent().getStringExtra("newsId");
        }
    }

    /**
     * Called from initViews and again on every onResume, so the ladder reward reloads each time
     * the page returns.
     */
    private void showReward() {
        if (rewardView != null)
            rewardView.loadReward(LadderRewardView.ladderDetailSource);
    }

    private void initViews() {
        adContainer = findViewById(R.id.ad_container_feed_detail);
        titleBar = findViewById(R.id.titlebar);
        scrollView = findViewById(R.id.scrollView);
        recommendTop = findViewById(R.id.recommend_top);
        shareView = findViewById(R.id.feed_share_view);
        eggView = findViewById(R.id.feed_detail_egg);
        rewardView = findViewById(R.id.news_reward_view);
        // rewardView is used here without a null check, so the layout must contain
        // news_reward_view even though showReward tests for null.
        rewardView.setPage(getClass().getSimpleName());
        guideView = findViewById(R.id.iv_guid);

        showReward();

        startGuideAnimation();

        contentList = findViewById(R.id.feed_detail_content);
        // Vertical scrolling is disabled in both lists, together with nested scrolling, so the
        // enclosing NestedScrollView scrolls the page instead of the lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        contentList.setHasFixedSize(true);
        contentList.setNestedScrollingEnabled(false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        contentList.setLayoutManager(layoutManager);
        contentAdapter = new ContentAdapter(this);
        contentList.setAdapter(contentAdapter);

        recommendList = findViewById(R.id.recyclerview_recommend);

        LinearLayoutManager recycleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recommendList.setHasFixedSize(true);
        recommendList.setNestedScrollingEnabled(false);
        recycleLayoutManager.setSmoothScrollbarEnabled(true);
        recycleLayoutManager.setAutoMeasureEnabled(true);

        recommendList.setLayoutManager(recycleLayoutManager);
        recommendAdapter = new FeedAdapter(this);
        recommendList.setAdapter(recommendAdapter);

        // Registers onDispatchTouch to receive this page's touch events.
        addTouchListener(this);

        // adNative must exist before loadDetail's callback calls loadExpressAd, which uses it.
        adNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void startGuideAnimation() {
        // FeedAdapter.autoPlayFirst is a static one-shot flag. The first detail page that sees it
        // true clears it and shows the guide, and later pages skip it.
        if (FeedAdapter.autoPlayFirst) {
            FeedAdapter.autoPlayFirst = false;
            guideView.setVisibility(View.VISIBLE);
            // Moves the guide from 50px above to 50px below its position over 600 ms, reversing
            // forever until a touch-up or onDestroy clears it.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 50);
            translateAnimation.setDuration(600);

            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.start();
            guideView.setAnimation(translateAnimation);
        }
    }

    private void showReadToast() {
        Toast toast = new Toast(this);
        // Custom layout_read view, centered horizontally and offset 70px from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 70);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(View.inflate(this, R.layout.layout_read, null));
        toast.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        initStatusBar();
        showReward();
        // The FEED red circle is shown here and stopped in onPause. A touch-up in onDispatchTouch
        // resumes it.
        RedCircleManager.getInstance().show(RedCircleManager.SourceType.FEED);
        // A new forwarding listener is built on each resume. Each callback passes its arguments to
        // RewardFloatManager for this activity, and onReward does nothing.
        playListener = new RedCircleManager.RedCircleView() {
            @Override
            public void onStart(float distance, int startSecond, int endSecond, RedCircleManager.FloatCallback callback) {
                RewardFloatManager.getInstance().updateProgress(FeedDetailActivity.this, distance, startSecond, endSecond, callback);
            }

            @Override
            public void onShow(int count, int time, String text, int nextCount, boolean isProgress) {
                RewardFloatManager.getInstance().updateRedPacket(FeedDetailActivity.this, count, time, nextCount, isProgress);
            }

            @Override
            public void onStop() {
                RewardFloatManager.getInstance().stopProgress(FeedDetailActivity.this);
            }

            @Override
            public void onText(String text) {
                RewardFloatManager.getInstance().finishProgress(FeedDetailActivity.this, text);
            }

            @Override
            public void onReward(String price, String unit) {
            }
        };
        RedCircleManager.getInstance().setView(playListener);


    }


    @Override
    protected void onPause() {
        super.onPause();
        // The reward view's timer is cancelled here, and onResume reloads the reward.
        if (rewardView != null) rewardView.cancelTimer();
        RedCircleManager.getInstance().stop(RedCircleManager.SourceType.FEED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The egg countdown may never have started, hence the null check.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Removes only the read toast posted by this page from the MainHandler instance.
        MainHandler.getInstance().removeCallbacks(readToastTask);
        // The map entry is removed before the ad is destroyed, so any later callback of its
        // DownloadListener2 fails isActiveAd.
        if (expressAd != null) {
            TTAdHelper.downloadListeners.remove(expressAd.hashCode());
            expressAd.destroy();
        }
        if (guideView != null)
            guideView.clearAnimation();
    }


    @Override
    protected String getPageName() {
        return "p_feed_detail";
    }

    @Override
    public void onDispatchTouch(MotionEvent event) {
        // Only a finger lift counts. It resumes the FEED red circle and hides the guide after the
        // first touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RedCircleManager.getInstance().resume(RedCircleManager.SourceType.FEED);
            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the activity weakly, so the static downloadListeners map does not keep a destroyed
     * page alive. Each callback returns early unless isActiveAd holds.
     */
    private static class DownloadListener2 implements TTAppDownloadListener {
        /**
         * Set by the first progress callback, so the start toast shows once per download; onIdle
         * clears it.
         */
        private boolean started;
        private WeakReference<FeedDetailActivity> activityRef;

        public DownloadListener2(FeedDetailActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        /**
         * 返回true，且该广告是该listener绑定的广告，则正常响应
         */
        private boolean isActiveAd() {
            // False when the activity is gone or has no ad, or when the map entry for the current
            // ad's hash code is another listener or has been removed.
            FeedDetailActivity activity = activityRef.get();
            if (activity == null || activity.expressAd == null) return false;
            return TTAdHelper.downloadListeners.get(activity.expressAd.hashCode()) == this;
        }

        @Override
        public void onIdle() {
            if (!isActiveAd()) return;
            started = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!isActiveAd()) return;
            Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "currBytes =" + currBytes);
            if (!started) {
                started = true;
                Toast.makeText(QubaApplication.getAppContext(), "开始下载，点击下载区域暂停", Toast.LENGTH_SHORT).show();

                Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "feed download started");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (!isActiveAd()) return;
            // Skips the log when the total size is not positive, which also avoids dividing by
            // zero. For example, 250 of 1000 bytes gives 25.
            if (totalBytes > 0) {
                long percent = currBytes * 100L / totalBytes;
                Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "feed download paused, percent: " + percent);
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (!isActiveAd()) return;
            FeedDetailActivity activity = activityRef.get();
            // Removing this ad's entry makes every later callback from this listener, onInstalled
            // included, return early.
            if (activity != null && activity.expressAd != null)
                TTAdHelper.downloadListeners.remove(activity.expressAd.hashCode());
            Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "feed download failed, please re-download");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (!isActiveAd()) return;
            FeedDetailActivity activity = activityRef.get();
            // Same removal as on failure, so the install callback that follows is ignored.
            if (activity != null && activity.expressAd != null)
                TTAdHelper.downloadListeners.remove(activity.expressAd.hashCode());
            Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "feed download finished, click to install");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (!isActiveAd()) return;
            Logger.logDebug(FeedDetailActivity.class.getSimpleName(), "feed install finished, click to open");
        }
    }
}
