/*
 * Declares the feed GET calls as Retrofit methods that return the raw ResponseBody, which callers
 * parse themselves; every call carries a ts query value.
 */
package com.app.quba.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 信息流接口，由 FeedApiClient 以 "feed" 注册，相对路径基于 https://api.service.example/feed/
 */
public interface FeedApi {

    @GET("tabs")
    Call<ResponseBody> getFeedTabs(@Query("app_id") String appId, @Query("ts") long ts);

    @GET("list")
    Call<ResponseBody> getFeedList(@Query("app_id") String appId, @Query("user_id") String userId, @Query("channel") String channel,
                                   @Query("count") int count, @Query("ts") long ts);

    /**
     * detail sends app_key, where tabs and list send app_id.
     */
    @GET("detail")
    Call<ResponseBody> getNewsDetail(@Query("app_key") String appKey, @Query("user_id") String userId, @Query("news_id") String newsId,
                                     @Query("ts") long ts);

    //相关推荐
    @GET("related")
    Call<ResponseBody> getRecommend(@Query("app_key") String appKey, @Query("news_id") String newsId, @Query("count") int count,
                                    @Query("ts") long ts);

    /**
     * Same related path as getRecommend; only the app query name differs, app_id here against
     * app_key there.
     */
    @GET("related")
    Call<ResponseBody> getRelatedNews(@Query("app_id") String appId, @Query("news_id") String newsId, @Query("count") int count,
                                      @Query("ts") long ts);
}
