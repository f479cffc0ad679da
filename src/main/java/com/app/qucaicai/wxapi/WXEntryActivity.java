/*
 * Receives WeChat's callbacks for login authorisation and for message sharing. It forwards each
 * result as a local broadcast carrying the response's bundle, then closes. Auth results go out as
 * "wx_auth" and send results as "wx_send". It reuses the API handle held by WXShareHelper and does
 * nothing with requests started by WeChat beyond closing.
 */
package com.app.qucaicai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.base.QubaApplication;
import com.app.quba.cache.EventMessage;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.wxapi.WXShareHelper;
import com.app.qucaicai.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static String lastCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);
        // getInstance(this) creates the helper with this context if none exists yet, otherwise it
        // reuses the existing handle.
        WXShareHelper.getInstance(this).getApi().handleIntent(getIntent(), this);
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not served; the screen just closes.
        finish();
    }

	@Override
	public void onResp(BaseResp resp) {
		VelmenexLog.log("[WXEntryActivity]", resp.errCode + ";" + resp.toString());
		
		if (resp instanceof SendAuth.Resp) {
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			
			SendAuth.Resp res = new SendAuth.Resp();
			res.fromBundle(bundle);
            // The waiting screen ("wx_auth" receivers) logs in with the code; only errCode 0 carries one.
            if(resp.errCode == 0){
            	VelmenexLog.log("[WXEntryActivity]", "res.code received");
            }
            // Broadcast for every errCode, including cancel or denial, so receivers must check
            // errCode in the bundle themselves.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("wx_auth").putExtras(bundle));
		} else if (resp instanceof SendMessageToWX.Resp) {
			Intent intent = new Intent("wx_send");
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			intent.putExtras(bundle);
			// Also sent for every outcome, so listeners see failures and cancellations too.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			// Only a successful send of type COMMAND_SENDMESSAGE_TO_WX posts EventMessage(1) on
			// the default EventBus.
			if (resp.errCode == 0 && resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				EventBus.getDefault().post(new EventMessage(1));
				finish();
			}
		}
       // Runs for every response, so unrecognised response types also close the screen.
       finish();
	}
}
