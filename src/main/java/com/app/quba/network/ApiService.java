/*
 * Declares the Retrofit endpoints the app calls. Each method returns an unparsed
 * Call<ResponseBody>, which the caller enqueues with HttpCallback to get raw text or with
 * TypedCallback to get a decoded envelope. Form POSTs send their parameters as url-encoded fields
 * and GETs send them as query parameters. Paths are joined to the base URL of the Retrofit
 * instance that builds this interface. A path with a leading slash resolves from the host root and
 * drops any path in that base URL; a path without one resolves relative to it, so changing the
 * base path moves only the second kind.
 */
package com.app.quba.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("api/v1/user/info")
    Call<ResponseBody> getUserInfo();

    @FormUrlEncoded
    @POST("api/v1/user/code")
    Call<ResponseBody> sendVerifyCode(@Field("phoneNumber") String phoneNumber);

    /**
     * Sends the phone number and code followed by a ten-field device block, the same one
     * wechatLogin and payTransfer send. The int flags travel as decimal text, so 1 arrives as "1";
     * a_s_info and sign are the only String members of the block.
     */
    @FormUrlEncoded
    @POST("api/v1/user/commonLogin")
    Call<ResponseBody> commonLogin(@Field("phoneNumber") String phoneNumber, @Field("code") String code, @Field("isRoot") int isRoot, @Field("is_emulator") int is_emulator,
                                   @Field("isRunningInVirtualApk") int isRunningInVirtualApk, @Field("isXposedExistAndDisableIt") int isXposedExistAndDisableIt,
                                   @Field("isAccessibilityActionClick") int isAccessibilityActionClick, @Field("isHook") int isHook, @Field("a_s_info") String a_s_info,
                                   @Field("a_s_count") int a_s_count, @Field("isOpenedUSBDebug") int isOpenedUSBDebug, @Field("sign") String sign);

    /**
     * All three values are Strings posted as given; userId is sent alongside the phone number and
     * code rather than being implied by the call.
     */
    @FormUrlEncoded
    @POST("api/v1/user/bind")
    Call<ResponseBody> bindPhone(@Field("userId") String userId, @Field("phoneNumber") String phoneNumber, @Field("code") String code);

    /**
     * The Java parameter aToken goes out under the form name code, and everything after userId
     * matches commonLogin field for field, including the snake_case name is_emulator.
     */
    @FormUrlEncoded
    @POST("api/v1/user/wechatLogin")
    Call<ResponseBody> wechatLogin(@Field("code") String aToken, @Field("userId") String userId, @Field("isRoot") int isRoot, @Field("is_emulator") int is_emulator,
                         @Field("isRunningInVirtualApk") int isRunningInVirtualApk, @Field("isXposedExistAndDisableIt") int isXposedExistAndDisableIt,
                         @Field("isAccessibilityActionClick") int isAccessibilityActionClick, @Field("isHook") int isHook, @Field("a_s_info") String a_s_info,
                         @Field("a_s_count") int a_s_count, @Field("isOpenedUSBDebug") int isOpenedUSBDebug, @Field("sign") String sign);

    /**
     * money is an int here while transferWallet takes it as a String; both become form text, so
     * only the caller's type differs.
     */
    @FormUrlEncoded
    @POST("api/v1/pay/transfer")
    Call<ResponseBody> payTransfer(@Field("money") int money, @Field("transferType") String transferType, @Field("verifyNo") String verifyNo,
                                   @Field("isRoot") int isRoot, @Field("is_emulator") int is_emulator, @Field("isRunningInVirtualApk") int isRunningInVirtualApk,
                                   @Field("isXposedExistAndDisableIt") int isXposedExistAndDisableIt, @Field("isAccessibilityActionClick") int isAccessibilityActionClick,
                                   @Field("isHook") int isHook, @Field("a_s_info") String a_s_info, @Field("a_s_count") int a_s_count,
                                   @Field("isOpenedUSBDebug") int isOpenedUSBDebug, @Field("sign") String sign);

    /**
     * Names the emulator flag isEmulator, not is_emulator as the login calls do, and each name is
     * sent exactly as written. Beyond the login block it adds the touch tool type, a SIM flag, and
     * a count plus text list of apps.
     */
    @FormUrlEncoded
    @POST("/api/v1/cheat/up")
    Call<ResponseBody> reportCheatInfo(@Field("sign") String sign, @Field("isRoot") int isRoot, @Field("isEmulator") int isEmulator,
                                       @Field("isRunningInVirtualApk") int isRunningInVirtualApk, @Field("isXposedExistAndDisableIt") int isXposedExistAndDisableIt,
                                       @Field("isAccessibilityActionClick") int isAccessibilityActionClick, @Field("isHook") int isHook, @Field("a_s_info") String a_s_info,
                                       @Field("a_s_count") int a_s_count, @Field("isOpenedUSBDebug") int isOpenedUSBDebug, @Field("motionEventToolType") int motionEventToolType,
                                       @Field("isInstallSimCard") int isInstallSimCard, @Field("makeMoneyAppCounts") int makeMoneyAppCounts,
                                       @Field("makeMoneyAppLists") String makeMoneyAppLists);

    /**
     * process and type go out as decimal text; packageName and behavior as free text.
     */
    @FormUrlEncoded
    @POST("api/v1/red_envelope/circle/reward")
    Call<ResponseBody> claimCircleReward(@Field("packageName") String packageName, @Field("process") int process, @Field("behavior") String behavior,
                                         @Field("type") int type);

    @FormUrlEncoded
    @POST("api/v2/task/game/dayReward")
    Call<ResponseBody> claimGameDayReward(@Field("type") String type, @Field("id") String id);

    @FormUrlEncoded
    @POST("api/v1/game/levelInfo")
    Call<ResponseBody> uploadGameLevelInfo(@Field("gameId") String gameId, @Field("gameName") String gameName, @Field("playTime") String playTime,
                                           @Field("gameLevelInfo") String gameLevelInfo, @Field("sign") String sign);

    /**
     * All three paging values are Strings, so the caller formats the numbers itself; a null one is
     * dropped from the query string.
     */
    @GET("api/v1/user/income")
    Call<ResponseBody> getIncomeList(@Query("pageIndex") String pageIndex, @Query("pageSize") String pageSize, @Query("type") String type); //获取收支明细

    @GET("api/v1/common/config")
    Call<ResponseBody> getCommonConfig();

    @FormUrlEncoded
    @POST("api/v2/task/redpacket")
    Call<ResponseBody> openRedPacket(@Field("id") String id);

    /**
     * The leading slash makes this resolve from the host root. gameId is sent under the query name
     * id.
     */
    @GET("/api/v1/game/lottery")
    Call<ResponseBody> drawGameLottery(@Query("id") String gameId, @Query("type") String type); //游戏抽奖

    @GET("api/v1/task/redpacketList")
    Call<ResponseBody> getRedPacketList();

    @FormUrlEncoded
    @POST("api/v1/game/receiveAward")
    Call<ResponseBody> receiveGameAward(@Field("id") String gameId); //领取游戏奖励

    /**
     * Same root-relative form as drawGameLottery; gameId is again sent as id, next to type.
     */
    @FormUrlEncoded
    @POST("/api/v1/game/extraReward")
    Call<ResponseBody> receiveExtraGameReward(@Field("id") String gameId, @Field("type") String type); //领取游戏额外奖励

    @GET("api/v1/task/taskInfo")
    Call<ResponseBody> getTaskInfo();

    @FormUrlEncoded
    @POST("api/v1/user/gameLoginInfo")
    Call<ResponseBody> uploadGameLoginInfo(@Field("gameLoginInfo") String loginInfo);

    /**
     * The Java names isRelive and id map to the snake_case fields is_relive and question_id.
     */
    @FormUrlEncoded
    @POST("/api/v1/music/getQuestions")
    Call<ResponseBody> getMusicQuestions(@Field("is_relive") String isRelive, @Field("question_id") String id); //猜歌题目

    @GET("api/v1/task/musicTask")
    Call<ResponseBody> getMusicTask();

    @FormUrlEncoded
    @POST("api/v1/user/feedback")
    Call<ResponseBody> submitFeedback(@Field("content") String content); //意见反馈

    /**
     * id is sent as question_id and answerId as answer_id, the same question key that
     * getMusicQuestions uses.
     */
    @FormUrlEncoded
    @POST("/api/v1/music/submit")
    Call<ResponseBody> submitMusicAnswer(@Field("question_id") String id, @Field("answer_id") String answerId); //猜歌答案提交

    @GET("api/v1/task/getDailyTask")
    Call<ResponseBody> getDailyTask();

    /**
     * The path is spelled withraw and is sent exactly as written, so renaming it changes the route
     * the request hits.
     */
    @FormUrlEncoded
    @POST("api/v1/user/withraw")
    Call<ResponseBody> withdraw(@Field("token") String token); //提现

    @FormUrlEncoded
    @POST("/api/v1/wallet/transfer")
    Call<ResponseBody> transferWallet(@Field("type") String type, @Field("money") String money); //钱包转账

    @POST("api/v1/redpacket/treasureReward")
    Call<ResponseBody> claimTreasureReward(); //领取宝藏

    @FormUrlEncoded
    @POST("api/v1/ad/completeAdAward")
    Call<ResponseBody> completeAdAward(@Field("type") String pos);

    /**
     * Posts to the same path as completeAdAward and only adds question_id, so the two change
     * together if that route moves.
     */
    @FormUrlEncoded
    @POST("api/v1/ad/completeAdAward")
    Call<ResponseBody> completeQuestionAdAward(@Field("type") String type, @Field("question_id") String questionId);

    @GET("api/v1/user/wallet")
    Call<ResponseBody> getWallet();

    @FormUrlEncoded
    @POST("api/v1/redpacket/ladderReward")
    Call<ResponseBody> claimLadderReward(@Field("type") String type);

    @GET("api/v1/common/tableBarContents")
    Call<ResponseBody> getTabBarContents(); //主页面Bar的内容

    @FormUrlEncoded
    @POST("api/v1/task/complete/continousTask")
    Call<ResponseBody> completeContinuousTask(@Field("task_type") String taskType);

    @GET("api/v2/pay/config")
    Call<ResponseBody> getPayConfig();

    /**
     * dir is posted as one text field, so any listing must already be flattened into a String by
     * the caller.
     */
    @FormUrlEncoded
    @POST("api/v1/common/postDir")
    Call<ResponseBody> postDirectory(@Field("dir") String dir); // 上传文件目录

    @POST("api/v1/sign/doSign")
    Call<ResponseBody> doSign();

    /**
     * The ladder level is fetched per type through the query string, while claimLadderReward posts
     * the same type as a form field.
     */
    @GET("api/v1/redpacket/ladder")
    Call<ResponseBody> getLadder(@Query("type") String type);//获取当前阶梯等级

    @POST("api/v2/task/complete/dailyVideoTask")
    Call<ResponseBody> completeDailyVideoTask();

    @FormUrlEncoded
    @POST("api/v1/task/videoAdReward")
    Call<ResponseBody> claimVideoAdReward(@Field("type") String pos);

    @POST("api/v1/user/guessLogin")
    Call<ResponseBody> guessLogin();

    //广告
    @GET("api/v1/ad/conf")
    Call<ResponseBody> getAdConfig(@Query("adCount") String adCount);

    /**
     * num is an int sent as decimal text; for example, 500 goes out as num=500.
     */
    @FormUrlEncoded
    @POST("api/v1/wallet/exchange/tocash")
    Call<ResponseBody> exchangeToCash(@Field("num") int num);

    @GET("/api/v1/turntable/info")
    Call<ResponseBody> getTurntableInfo();

    @GET("/api/v1/turntable/rankList")
    Call<ResponseBody> getTurntableRankList();

    /**
     * The boolean isreward is converted with its string form, so the server receives true or
     * false.
     */
    @FormUrlEncoded
    @POST("/api/v1/turntable/getreward")
    Call<ResponseBody> getTurntableReward(@Field("type") String type, @Field("isreward") boolean isreward);

    /**
     * Same path as getTurntableReward plus verifyNo; a null verifyNo is omitted, which makes the
     * request match the unverified one.
     */
    @FormUrlEncoded
    @POST("/api/v1/turntable/getreward")
    Call<ResponseBody> getTurntableRewardVerified(@Field("type") String type, @Field("isreward") boolean isreward, @Field("verifyNo") String verifyNo);

    //任务金币领取
    @FormUrlEncoded
    @POST("/api/v1/task/dailyReward")
    Call<ResponseBody> claimDailyReward(@Field("taskType") String taskType);

    @FormUrlEncoded
    @POST("/api/v1/turntable/boxLevelReward")
    Call<ResponseBody> claimBoxLevelReward(@Field("id") String id);

    @GET("/api/v1/eggtask/info")
    Call<ResponseBody> getEggTaskInfo();

    /**
     * The invite code is posted unchanged under the field name code.
     */
    @FormUrlEncoded
    @POST("/api/v1/invite/fill")
    Call<ResponseBody> fillInviteCode(@Field("code") String code);

    @POST("/api/v1/eggtask/reward")
    Call<ResponseBody> claimEggReward();

    @FormUrlEncoded
    @POST("/api/v1/task/cgTaskReward")
    Call<ResponseBody> claimCgTaskReward(@Field("id") String id);

    //获取用户信息
    @GET("/api/v1/user/personInfo")
    Call<ResponseBody> getPersonInfo();

    //猜歌游戏红包
    @POST("/api/v1/music/getLotteryReward")
    Call<ResponseBody> getLotteryReward();

    //获取弹幕列表
    @GET("/api/v1/common/barrageList")
    Call<ResponseBody> getBarrageList();

    /**
     * Without a leading slash, receive is appended to the base URL path. The RequestBody supplies
     * its own content type and bytes, so nothing is form-encoded.
     */
    @POST("receive")
    Call<ResponseBody> reportData(@Body RequestBody body);

    //网页JS桥的请求，完整地址由页面给出
    @POST
    Call<ResponseBody> post(@Url String url);

}
