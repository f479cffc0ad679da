/*
 * Static front end of a statistics SDK. init stores the channel, common values and upload interval
 * in the SdkConfig singleton and gives the app's base context to SdkCore and ContextUtils. When
 * SdkCore's autoPoster flag is set, init also registers for connectivity and locale broadcasts,
 * and it always hooks activity lifecycle tracking. uploadData wraps a table name and values in a
 * ReportRequest and submits it to SdkCore unless SdkCore's status is CLOSED. The remaining members
 * are static settings with getters and setters.
 */
package com.talmetec.sdk.android.stats;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.talmetec.sdk.android.stats.core.ActivityLifecycleTracker;
import com.talmetec.sdk.android.stats.core.SdkConfig;
import com.talmetec.sdk.android.stats.core.SdkCore;
import com.talmetec.sdk.android.stats.model.ReportListener;
import com.talmetec.sdk.android.stats.model.ReportPolicy;
import com.talmetec.sdk.android.stats.model.ReportRequest;
import com.talmetec.sdk.android.stats.model.SdkStatus;
import com.talmetec.sdk.android.stats.util.JsonUtils;
import com.talmetec.sdk.android.stats.util.SdkLogger;
import com.talmetec.sdk.android.stats.util.ContextUtils;

import java.io.InputStream;

public class StatsSdk {
	private static String VERSION = "3.0.4";
	
	private static String onPauseAction = "sdk_onPause";
	private static String onResumeAction = "sdk_onResume";
	/**
	 * No setter exists here, so this stays All, and the cache limits below stay 7 and 30.
	 */
	private static ReportPolicy reportPolicy = ReportPolicy.All;
	
	private static int maxCacheDays = 7;
	private static int maxCacheSize = 30;

	/**
	 * Independent of SdkConfig.channel: init writes only the config, while getChannel and
	 * setChannel touch only this field.
	 */
	private static String channel;
	
	private static ReportListener listener;
	/**
	 * 是否可以上报
	 */
	private static boolean reportEnabled = true;

	private static boolean initialized;

	/**
	 * init checks SdkCore's autoPoster flag, not this one.
	 */
	private static boolean autoPostEnabled;

	public static String getVersion() {
		return VERSION;
	}

	public static void setLogEnabled(boolean enabled) {
		SdkLogger.enabled = enabled;
	}

	public static void addCommonValues(ContentValues commonValues) {
		if(commonValues == null){
			return;
		}
		// Later keys overwrite earlier ones. Values added before init are lost, because init
		// replaces commonValues with its own argument.
		SdkConfig.getInstance().commonValues.putAll(commonValues);
	}

	/**
	 * 初始化SDK
	 * @param listener	可为null, 此时上报功能关闭
	 */
	public static void init(Application app, String channel, ContentValues commonValues, int uploadInterval, ReportListener listener) {
		// A non-null listener does not set reportEnabled back to true, so an earlier
		// setReportEnabled(false) still holds. A null listener keeps any listener stored by a
		// previous init.
		if(listener == null){
			//无法上报
			reportEnabled = false;
		}else{
			StatsSdk.listener = listener;
		}
		
		SdkConfig config = SdkConfig.getInstance();
		config.channel = channel;
		// A null argument becomes an empty ContentValues, so later addCommonValues calls have a
		// map to merge into.
		config.commonValues = commonValues != null ? commonValues : new ContentValues();
		config.uploadInterval = uploadInterval;
		config.enabled = true;
		
		SdkCore core = SdkCore.getInstance();
		core.context = app.getBaseContext();

		ContextUtils.init(app.getBaseContext());

		// The handler check makes the receiver setup run once, even if init is called again.
		if(core.context != null && core.handler == null && core.autoPoster){
			core.handler = new Handler(core.context.getMainLooper());

			try {
				SdkLogger.log("initAutoPoster");

				IntentFilter connectionFilter = new IntentFilter();
				connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				// The same receiver is registered twice, once per filter, so it gets both
				// connectivity and locale-change broadcasts.
				core.context.registerReceiver(core.connectionReceiver, connectionFilter);
				
				IntentFilter localeFilter = new IntentFilter();
				localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
				core.context.registerReceiver(core.connectionReceiver, localeFilter);
			} catch (Exception e1) {
				SdkLogger.log(e1);
			}
		}
		
		// Each init call registers another tracker with the Application.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
		initialized = true;
	}

	
	/**
	 * 上报数据
	 * @param immediately 是否立即发送
	 */
	public static void uploadData(String tableName, ContentValues commonValues, boolean immediately) {
		SdkCore core = SdkCore.getInstance();
		
		if(core.status == SdkStatus.CLOSED){
			SdkLogger.log("上报被关闭");
			return;
		}
		SdkLogger.log("上报数据：tableName:" + tableName);
		
		ReportRequest req = new ReportRequest();
		// Immediate uploads get type 4 and queued ones type 1; SdkCore decides what each type
		// does.
		if(immediately){
			req.type = 4;
		}else{
			req.type = 1;
		}
		
		// The caller's values are stored as given, without merging in the common values here.
		req.values = commonValues;
		req.tableName = tableName;
		
		core.submit(req);
	}

	/**
	 * 上报数据
	 * 
	 * @see StatsSdk#uploadData(String, ContentValues, boolean)
	 */
	@Deprecated
	public static void uploadJson(String tableName, String json, boolean immediately) {
		// The JSON is first converted to ContentValues by JsonUtils, then goes the same way as
		// uploadData.
		ContentValues values = JsonUtils.toContentValues(json);
		uploadData(tableName, values, immediately);
	}

	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String channel) {
		StatsSdk.channel = channel;
	}

	public static ReportPolicy getReportPolicy() {
		return reportPolicy;
	}

	public static int getMaxCacheDays() {
		return maxCacheDays;
	}

	public static int getMaxCacheSize() {
		return maxCacheSize;
	}

	public static SdkStatus getStatus() {
		return SdkCore.getInstance().status;
	}

	public static void setReportEnabled(boolean reportEnabled) {
		StatsSdk.reportEnabled = reportEnabled;
	}

	public static ReportListener getListener() {
		return listener;
	}

	public static boolean isReportEnabled() {
		return StatsSdk.reportEnabled;
	}

	public static boolean isInitialized() {
		return StatsSdk.initialized;
	}

	public static void setDatStream(InputStream stream) {
		SdkLogger.log("setDatFileInputStream被调用");

		SdkCore core = SdkCore.getInstance();
		// The stream is only stored on SdkCore; nothing here reads or closes it.
		core.datStream = stream;
	}
	
	public static boolean isAutoPostEnabled() {
		return StatsSdk.autoPostEnabled;
	}

	public static void setAutoPostEnabled(boolean autoPostEnabled) {
		StatsSdk.autoPostEnabled = autoPostEnabled;
	}
}
