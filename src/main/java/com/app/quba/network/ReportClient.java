/*
 * Sends playback analytics events. Each public report method builds a map of device and account
 * fields plus an event-specific body map, then passes it to sendReport. sendReport appends a
 * timestamp, the access key, the device id and an MD5 digest to the query string, serialises the
 * map to JSON and posts it asynchronously on a shared client. Results are only logged; no report
 * method returns an outcome or retries.
 */
package com.app.quba.network;

import android.os.Build;
import android.text.TextUtils;

import com.app.quba.base.BaseConstants;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;

import net.velmenex.tv.common.lib.utils.NetworkUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportClient {
    /**
     * Sent in every payload, added to the query string and mixed into the digest, so a change made
     * at runtime applies to all later reports.
     */
    public static String accessKey = "YOUR_ACCESS_KEY";
    /**
     * Created lazily on the first sendReport and reused afterwards. sendReport is synchronized on
     * the class, so only one client is ever created.
     */
    private static OkHttpClient httpClient;

    /**
     * Reports an exposure. A missing IMEI is sent as an empty string, a logged-out user as uid 0,
     * and sn is the send time in milliseconds. The event fields are nested under body as videoid,
     * logid, referpage and pos.
     */
    public static void reportVideoShow(String videoId, String logid, String referPage, int pos) {

        String imei = DeviceInfo.getInstance().getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }

        Logger.logDebug("reportExposure", DeviceInfo.getInstance().getMacAddress2());
        Map<String, Object> req = new HashMap<>();
        req.put("event", "videoshow");
        req.put("access_key", accessKey);
        req.put("udid", DeviceInfo.getInstance().getDeviceId());
        req.put("mac", DeviceInfo.getInstance().getMacAddress2());
        req.put("imei", imei);
        req.put("brand", Build.BRAND);
        req.put("model", Build.MODEL);
        req.put("ver", DeviceInfo.getInstance().getAppVersion());
        req.put("nt", NetworkUtil.getNetType(QubaApplication.getAppContext()));
        req.put("telecom", getCarrierType());
        req.put("sn", System.currentTimeMillis());
        req.put("uid", AccountManager.isLoggedIn() ? AccountManager.userInfo.userId : "0");

        Map<String, Object> body = new HashMap<>();
        body.put("videoid", videoId);
        body.put("logid", logid);
        body.put("referpage", referPage);
        body.put("pos", pos);

        req.put("body", body);
        sendReport(req);
    }

    /**
     * Uses the same envelope as reportVideoShow with event videoplaytm; bt, et and rt are passed
     * through unchanged as integers.
     */
    public static void reportVideoPlayTime(String videoId, String taskid, int bt, int et, int rt) {

        String imei = DeviceInfo.getInstance().getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }

        Map<String, Object> req = new HashMap<>();
        req.put("event", "videoplaytm");
        req.put("access_key", accessKey);
        req.put("udid", DeviceInfo.getInstance().getDeviceId());
        req.put("mac", DeviceInfo.getInstance().getMacAddress2());
        req.put("imei", imei);
        req.put("brand", Build.BRAND);
        req.put("model", Build.MODEL);
        req.put("ver", DeviceInfo.getInstance().getAppVersion());
        req.put("nt", NetworkUtil.getNetType(QubaApplication.getAppContext()));
        req.put("telecom", getCarrierType());
        req.put("sn", System.currentTimeMillis());
        req.put("uid", AccountManager.isLoggedIn() ? AccountManager.userInfo.userId : "0");

        Map<String, Object> body = new HashMap<>();
        body.put("videoid", videoId);
        body.put("taskid", taskid);
        body.put("bt", bt);
        body.put("et", et);
        body.put("rt", rt);

        req.put("body", body);
        sendReport(req);
    }

    /**
     * Uses the same envelope with event videoplay and a body of videoid, taskid, logid and
     * referpage.
     */
    public static void reportVideoPlay(String videoId, String logid, String referPage, String taskid) {

        String imei = DeviceInfo.getInstance().getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }

        Map<String, Object> req = new HashMap<>();
        req.put("event", "videoplay");
        req.put("access_key", accessKey);
        req.put("udid", DeviceInfo.getInstance().getDeviceId());
        req.put("mac", DeviceInfo.getInstance().getMacAddress2());
        req.put("imei", imei);
        req.put("brand", Build.BRAND);
        req.put("model", Build.MODEL);
        req.put("ver", DeviceInfo.getInstance().getAppVersion());
        req.put("nt", NetworkUtil.getNetType(QubaApplication.getAppContext()));
        req.put("telecom", getCarrierType());
        req.put("sn", System.currentTimeMillis());
        req.put("uid", AccountManager.isLoggedIn() ? AccountManager.userInfo.userId : "0");

        Map<String, Object> body = new HashMap<>();
        body.put("videoid", videoId);
        body.put("taskid", taskid);
        body.put("logid", logid);
        body.put("referpage", referPage);

        req.put("body", body);
        sendReport(req);
    }

    /**
     * Compares the operator name with three fixed names in turn, returning 1, 2 or 3; any other
     * name, an empty one or null gives 4.
     */
    public static int getCarrierType() {
        String carrierName = NetworkUtil.getOperatorName(QubaApplication.getAppContext());
        if ("中国联通".equals(carrierName)) {
            return 1;
        } else if ("中国移动".equals(carrierName)) {
            return 2;
        } else if ("中国电信".equals(carrierName)) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Runs under the class lock, so lazy client creation and URL building are not interleaved. The
     * network call itself is queued and runs outside the lock.
     */
    private static synchronized void sendReport(Object object) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(BaseConstants.url("https://data.1lan.tv/log?"));

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // Whole seconds; the same value is hashed and sent as ts, so the digest can be
            // recomputed from the query.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            md.update(("YOUR_APP_SECRET" + timestamp + accessKey + DeviceInfo.getInstance().getDeviceId()).getBytes("UTF-8"));
            byte s[] = md.digest();

            StringBuilder sb = new StringBuilder();
            for (int n = 0; n < s.length; n++) {
                // Integer.toHexString sign-extends negative bytes, so this keeps two hex digits
                // per byte. Byte 5 gives 5, padded to 05; byte -102 gives ffffff9a, cut to 9a. The
                // result is a 32-character digest.
                String stmp = Integer.toHexString(s[n]);
                if (stmp.length() == 1) {
                    sb.append('0');
                    sb.append(stmp);
                } else if (stmp.length() == 2) {
                    sb.append(stmp);
                } else {
                    sb.append(stmp.substring(stmp.length() - 2));
                }
            }

            // These appends come after the digest inside the try, so if hashing fails the URL ends
            // at the question mark and the report is still sent.
            urlBuilder.append("ts=");
            urlBuilder.append(timestamp);
            urlBuilder.append("&");
            urlBuilder.append("access_key=");
            urlBuilder.append(accessKey);
            urlBuilder.append("&");
            urlBuilder.append("udid=");
            urlBuilder.append(DeviceInfo.getInstance().getDeviceId());
            urlBuilder.append("&");
            urlBuilder.append("m=");
            urlBuilder.append(sb.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String reqContent = GsonUtil.toJson3(object);
        Logger.logDebug("YLReport", reqContent);

        // The whole envelope, including the nested body map, is posted as one JSON object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqContent);
        final Request request = new Request.Builder()
                .url(urlBuilder.toString())
                .post(body)
                .build();
        try {
            // enqueue returns at once; the callbacks run on an OkHttp worker thread, not the main
            // thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logDebug("YLReport onFailure", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = null;
                    try {
                        // The response body is read fully only so it can be logged.
                        str = response.body().string();
                        response.close();
                    } catch (Exception ex) {
                        // 读取失败时只记录已读到的内容
                    } finally {
                        // Logs only response text that was read successfully.
                        if (str != null) {
                            Logger.logDebug("YLReport", str);
                        }
                    }
                }
            });
        } catch (Exception ex) {

        }
    }
}
