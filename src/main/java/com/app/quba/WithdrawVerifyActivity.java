/*
 * Shows a withdrawal amount and a verification code, and asks the user to type that code before
 * the withdrawal request is sent. start packs the code, transfer type and amount into the intent.
 * onCreate reads them back, finds the views and fills them, in that order, because bindAmount
 * writes into views that initViews looks up. A click whose text equals the code calls
 * requestWithdraw, which posts the amount with device check flags and a signature from
 * buildDeviceInfo, then opens the success screen when the server reports success. The
 * accessibilityTriggered flag is shared by the button's accessibility delegate and both request
 * builders.
 */
package com.app.quba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.ad.AdManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.model.WithdrawResult;
import com.app.quba.network.ApiClient;
import com.app.quba.network.TypedCallback;
import com.app.quba.utils.AccessibilityHelper;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.MoneyFormatter;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.utils.UpgradeChecker;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.ToastUtil;
import net.velmenex.tv.common.lib.widget.LoadingDialog;

public class WithdrawVerifyActivity extends QubaBaseActivity {
  private String verifyNo;
  /**
   * Amount in hundredths of the display unit: bindAmount and the success screen both divide it by
   * 100. It is 0 when the intent extra is missing.
   */
  private long money;
  private String transferType;
  private LoadingDialog loadingDialog;
  private TextView accountMoneyText;
  private TextView verifyCodeText;
  private TextView wxNicknameText;
  private EditText verifyCodeEdit;

  private Button withdrawButton;
  private FrameLayout adBannerContainer;
  private boolean accessibilityTriggered = false;

  /**
   * Finishes the calling activity, so back navigation does not return to it; the extra keys
   * written here must match those read in readIntentExtras.
   */
  public static void start(Activity activity, String type, String verifyNo, long money) {
    Intent intent = new Intent(activity, WithdrawVerifyActivity.class);
    intent.putExtra("verifyNo", verifyNo);
    intent.putExtra("transferType", type);
    intent.putExtra("money", money);
    activity.startActivity(intent);
    activity.finish();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.withdraw_verifyno_view);
    readIntentExtras();
    initViews();
    bindAmount();
  }

  private void bindAmount() {
    int pointNum;
    // Picks the number of decimals so that no trailing zeros are shown: 300 gives 0, 1250 gives 1
    // and 1234 gives 2, each amount then shown as money divided by 100.
    if (money % 100 == 0) {
      pointNum = 0;
    } else if (money % 10 == 0) {
      pointNum = 1;
    } else {
      pointNum = 2;
    }
    String moneyStr = MoneyFormatter.format(money, 100L, pointNum) + "";

    accountMoneyText.setText(moneyStr);
    verifyCodeText.setText(verifyNo);
    // Reads the nickname from the static AccountManager.userInfo, so that object must already be
    // set when this screen opens.
    wxNicknameText.setText(AccountManager.userInfo.nickname);
  }

  private void initViews() {
    loadingDialog = new LoadingDialog(this);
    accountMoneyText = (TextView) findViewById(R.id.tv_account_money);
    verifyCodeText = (TextView) findViewById(R.id.tv_verify_code);
    wxNicknameText = (TextView) findViewById(R.id.tv_wx_nickname);
    verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
    withdrawButton = (Button) findViewById(R.id.circular_btn_withdraw);
    adBannerContainer = (FrameLayout) findViewById(R.id.withdraw_verify_ad_banner);

    verifyCodeEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before,
          int count) {
        // The button is usable only while the field holds at least one character; clearing the
        // text disables it again.
        if (TextUtils.isEmpty(charSequence)) {
          withdrawButton.setEnabled(false);
        } else {
          withdrawButton.setEnabled(true);
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    // Remembers whether the withdraw button was triggered through an accessibility action.
    withdrawButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK
            || action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
          // Once set, the flag is never cleared here, so every later request from this screen
          // reports it.
          accessibilityTriggered = true;
        }
        return super.performAccessibilityAction(host, action, args);
      }
    });

    withdrawButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Exact, case-sensitive comparison with the code from the intent; the typed text is not
        // trimmed, and a mismatch sends no request.
        if (verifyCodeEdit.getText().toString().equals(verifyNo)) {
          requestWithdraw();
        } else {
          ToastUtil.show(QubaApplication.getContext(), "验证码错误");
        }
      }
    });

    AdManager.getInstance().loadExpressAd(112, new AdManager.ExpressAdListener() {
      @Override public void onViewRendered(View adView) {
        if (adBannerContainer != null) {
          // Clears the container first, so a second rendered ad replaces the earlier one instead
          // of stacking.
          adBannerContainer.removeAllViews();
          adBannerContainer.addView(adView);
        }
      }

      @Override public void onAdShow() {

      }

      @Override public void onAdClose(boolean userClose) {

      }

      @Override public void onAdError() {

      }
    });
  }

  private void requestWithdraw() {
    // The loader is dismissed only in onComplete.
    loadingDialog.show();
    Map<String, Object> map = new HashMap<>();
    map.put("money", money);
    map.put("verifyNo", verifyNo);
    Analytics.trackEventObject("withdraw", map);
    TypedCallback<WithdrawResult> typedCallback = new TypedCallback<WithdrawResult>() {
      @Override public void onError(int code, String message) {
        Analytics.trackEvent("draw_failed");
        // Error code 10003 opens the guide task dialog instead of a toast; any other code shows
        // the server message and passes it to the upgrade check.
        if (code ==10003){
          DialogHelper.showGuideTaskDialog(WithdrawVerifyActivity.this, null);
        }else {
          ToastUtil.show(WithdrawVerifyActivity.this, message);
          UpgradeChecker.checkUpgradeForPrompt(message, true, false);
        }

      }

      @Override public void onSuccess(WithdrawResult data) {
        // A null body or a false status leaves the user on this screen with no message beyond the
        // dismissed loader.
        if (data != null && data.isSuccess()) {
          AccountManager.getInstance().refreshUserInfo();
          Analytics.trackEvent("draw_success");
          // Formats the amount for the success screen by dividing by 100 to two places and
          // dropping trailing zeros: 1250 gives "12.5" and 300 gives "3".
          WithdrawSuccessActivity.start(WithdrawVerifyActivity.this, MoneyFormatter.divide(money, 100, 2).stripTrailingZeros().toPlainString());
          finish();
        }
      }

      @Override public void onComplete(String rawData) {
        super.onComplete(rawData);
        // Skips the dismiss when the activity is finishing or destroyed, for example after
        // onSuccess has called finish.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
          loadingDialog.dismiss();
        }
      }
    };

    // The anonymous TypeToken subclass keeps the full generic type ApiResult<WithdrawResult> at
    // runtime, which Gson needs to build the nested result.
    TypeToken<TypedCallback.ApiResult<WithdrawResult>> actionTypeToken =
        new TypeToken<TypedCallback.ApiResult<WithdrawResult>>() {
        };
    typedCallback.setTypeToken(actionTypeToken);

    // Each device check is reduced to 0 or 1 and sent as its own request field.
    int mock = SecurityChecker.isRooted() ? 1 : 0;
    int xp = SecurityChecker.isEmulator(QubaApplication.getContext()) ? 1 : 0;
    int hp = SecurityChecker.isRunningInVirtualApp() ? 1 : 0;
    int sp = SecurityChecker.isXposedDisabled() ? 1 : 0;
    int dz = accessibilityTriggered ? 1 : 0 ;
    int superX = SecurityChecker.isHooked(QubaApplication.getContext()) ? 1: 0;
    // Enabled accessibility services are sent both as a string and as a count.
    String enableAccessService = AccessibilityHelper.getInstance().getEnabledServicesString();
    int enableAccessNumber = AccessibilityHelper.getInstance().getEnabledServiceCount();
    int deviceId = SecurityChecker.isAdbEnabled() ? 1 : 0;
    // The signature comes from a fresh run of the same six checks inside buildDeviceInfo, not from
    // the values computed above.
    String deviceInfo = buildDeviceInfo();
    ApiClient.getInstance()
        .getVideoApi()
        .payTransfer((int) money, transferType, verifyNo, mock, xp, hp, sp, dz, superX,enableAccessService, enableAccessNumber, deviceId,deviceInfo)
        .enqueue(typedCallback);
  }

  private String buildDeviceInfo() {
    int mock = SecurityChecker.isRooted() ? 1 : 0;
    int xp = SecurityChecker.isEmulator(QubaApplication.getContext()) ? 1 : 0;
    int hp = SecurityChecker.isRunningInVirtualApp() ? 1 : 0;
    int sp = SecurityChecker.isXposedDisabled() ? 1 : 0;
    int dz = accessibilityTriggered ? 1 : 0 ;
    int superX = SecurityChecker.isHooked(QubaApplication.getContext()) ? 1 : 0;

    // Passes the six 0 or 1 flags to SecurityChecker.computeSignature in this fixed order and
    // returns its string.
    return SecurityChecker.computeSignature(mock,xp,hp,sp,dz,superX);
  }

  private void readIntentExtras() {
    // Both strings stay null when their extras are absent.
    if (getIntent() != null) {
      verifyNo = getIntent().getStringExtra("verifyNo");
      transferType = getIntent().getStringExtra("transferType");
      money = getIntent().getLongExtra("money", 0);
    }
  }

  /**
   * Fixed page identifier returned to the base activity.
   */
  @Override protected String getPageName() {
    return "p_verify_code";
  }
}
