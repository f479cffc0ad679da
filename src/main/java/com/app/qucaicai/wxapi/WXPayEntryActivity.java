/*
 * Receives the WeChat pay result for this package. It builds its own SDK handle from
 * WXShareHelper.appId and hands it the launching intent. For pay responses it logs success, cancel
 * or failure, toasts on success and finishes. Other responses are ignored.
 */
package com.app.qucaicai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.quba.utils.ActivityUtils;
import com.app.quba.wxapi.WXShareHelper;
import com.app.qucaicai.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_wxpay_activity);

		api = WXAPIFactory.createWXAPI(this, WXShareHelper.appId);
		// handleIntent decodes the intent and calls back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only COMMAND_PAY_BY_WX responses are acted on; anything else leaves the screen up.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent();
			// errCode 0 is success and -2 is a user cancel; any other code falls through to the
			// failure log.
			if (resp.errCode == 0) {
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				intent.putExtras(bundle);
				VelmenexLog.log("dev_pay_debug", "pay_succeed");
				Toast.makeText(this, "支付成功，微信支付可能有延迟，请稍后查看", Toast.LENGTH_SHORT).show();
			} else if (resp.errCode == -2) {
				VelmenexLog.log("dev_pay_debug", "pay_cancel");
			} else {
				VelmenexLog.log("dev_pay_debug", "pay_failed");
			}
			// Closes the screen for every pay outcome.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.removeActivity(this);
	}
}
