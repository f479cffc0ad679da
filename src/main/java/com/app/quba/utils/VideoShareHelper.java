/*
 * Shows a bottom share popup for a small video, with options to send a web link to two share
 * targets, copy the link, or save the video locally. The popup, the animation guard and the share
 * link are static, so only one popup exists at a time. show2 first sets shareUrl to the base page,
 * then replaces it with a full query URL once PlayUrlCache returns the play URL. Any option tapped
 * before that callback uses the base page. animateOut dismisses the popup when its animation ends,
 * and the dismiss listener clears the reference so show2 can open a new one. Local saving checks
 * permissions, opens VideoDownloadTask's shared dialog, then starts that task.
 */
package com.app.quba.utils;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.app.quba.R;
import com.app.quba.base.BaseConstants;
import com.app.quba.base.QubaApplication;
import com.app.quba.mainhome.smallvideo.PlayUrlCache;
import com.app.quba.view.VideoProgressDialog;
import com.app.quba.wxapi.WXShareHelper;
import com.yilan.sdk.entity.MediaInfo;

/**
 * @Description 小视频分享
 */
public class VideoShareHelper {

    private static String eventTag = "ShareClickItem";
    private static PopupWindow sharePopup;
    /**
     * Set while either slide animation runs; animateIn and animateOut do nothing while it is true.
     */
    private static boolean isAnimating;

    private static String shareUrl=BaseConstants.url("https://api.share-site.example/front/share/video/index.html");

    public static void show2(MediaInfo mediaInfo) {

        //已在显示时不再重复弹出
        if (sharePopup != null && sharePopup.isShowing()) {
            return;
        }
        // 弹出popupwindow
        final View share = LayoutInflater.from(AppContextHolder.getInstance().getActivity()).inflate(R.layout.share_video_dialog, null);
        // 窗口背景遮盖层
        sharePopup = new PopupWindow(share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference on dismiss lets the next show2 call open a new popup.
                sharePopup = null;
            }
        });
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(AppContextHolder.getInstance().getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final View shareContent = share.findViewById(R.id.share_content);

        animateIn(shareContent);

        // Resetting to the base page stops a link built for an earlier video from carrying over
        // while this video's URL is pending.
        shareUrl = BaseConstants.url("https://api.share-site.example/front/share/video/index.html");
        // 获取 URL
        PlayUrlCache.getUrlWithCallback(mediaInfo.getVideo_id(), new PlayUrlCache.UrlCallback() {
            @Override
            public void onSuccess(String url) {
                try {
                    // Every part is URL-encoded, so characters like & or spaces in the title
                    // cannot break the query. Only the encoding exception is caught here.
                    shareUrl = BaseConstants.url("https://api.share-site.example/front/share/video/index.html?video=") + java.net.URLEncoder.encode(url, "UTF-8") + "&title=" + java.net.URLEncoder.encode(mediaInfo.getTitle(), "UTF-8") + "&poster=" + java.net.URLEncoder.encode(mediaInfo.getImage(), "UTF-8") + "&name=" + java.net.URLEncoder.encode(mediaInfo.getProvider().getName(), "UTF-8");
                    net.velmenex.tv.common.lib.utils.VelmenexLog.debug("quba", "videoItemShareClick url=" + shareUrl);
                } catch (java.io.UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop runs only the exit animation, which then dismisses the
                // popup.
                animateOut(shareContent);
            }
        });

        share.findViewById(R.id.share_to_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信好友
                Analytics.trackEvent("share_to_wx");
                // The share call below runs whether or not animateOut started an animation.
                animateOut(shareContent);
                WXShareHelper.getInstance(AppContextHolder.getInstance().getActivity()).shareWebpage(65538, shareUrl, mediaInfo.getTitle(), "来趣猜猜一起看有趣的短视频");

            }
        });

        share.findViewById(R.id.share_to_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信朋友圈
                animateOut(shareContent);
                // This option differs from the one above only in the first argument to
                // shareWebpage.
                WXShareHelper.getInstance(AppContextHolder.getInstance().getActivity()).shareWebpage(65537, shareUrl, mediaInfo.getTitle(), "来趣猜猜一起看有趣的短视频");

            }
        });

        share.findViewById(R.id.share_to_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(shareContent);
                //保存到剪切板
                final ClipboardManager clipboard = (ClipboardManager) QubaApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The current shareUrl is copied, which is the base page if the video URL has not
                // arrived yet.
                final ClipData clip = ClipData.newRawUri("Label", Uri.parse(shareUrl));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(QubaApplication.getAppContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();

            }
        });

        share.findViewById(R.id.share_to_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(shareContent);
                //保存视频到本地
                downloadVideo(mediaInfo.getVideo_id());
            }
        });
    }

    public static boolean hasStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Returns true only when none of the two storage permissions are denied.
        return net.velmenex.tv.common.lib.permission.PermissionUtil.getDeniedPermissions(AppContextHolder.getInstance().getActivity(), perms).size() <= 0;
    }

    private static void downloadVideo(String video) {
        // When permission is missing the request is made and the download is not resumed
        // afterward; the user must tap save again.
        if (!hasStoragePermission()) {
            net.velmenex.tv.common.lib.permission.PermissionHelper.with(AppContextHolder.getInstance().getActivity()).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
            return;
        }

        // A showing dialog means a download is in progress, so a second tap is ignored.
        if (VideoDownloadTask.progressDialog != null && VideoDownloadTask.progressDialog.isShowing()) {
            return;
        }
        // The dialog is created here before the URL lookup, so the user sees progress at once and
        // the task's progress callback reuses it.
        VideoDownloadTask.progressDialog = new VideoProgressDialog(AppContextHolder.getInstance().getActivity(), R.style.BaseDialog, false);
        VideoDownloadTask.progressDialog.setProgress(0);
        VideoDownloadTask.progressDialog.setMessage("正在下载...");
        VideoDownloadTask.progressDialog.show();

        // 获取 URL
        PlayUrlCache.getUrlWithCallback(video, new PlayUrlCache.UrlCallback() {
            @Override
            public void onSuccess(String url) {
                Logger.logDebug("downLoadVideoToLocal", "downloadUrl=" + url);
                String SDState = Environment.getExternalStorageState();
                // Without mounted external storage the dialog closes and no task starts.
                if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(QubaApplication.getAppContext(), "无法操作SD卡", Toast.LENGTH_LONG).show();
                    if (VideoDownloadTask.progressDialog != null && VideoDownloadTask.progressDialog.isShowing()) {
                        VideoDownloadTask.progressDialog.dismiss();
                    }
                    return;
                }
                // The application context is passed so scanAndShareVideo gets a non-null context
                // after the popup's activity changes.
                new VideoDownloadTask(QubaApplication.getAppContext(), url).execute();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed lookup closes the dialog silently.
                if (VideoDownloadTask.progressDialog != null && VideoDownloadTask.progressDialog.isShowing()) {
                    VideoDownloadTask.progressDialog.dismiss();
                }
            }
        });
    }

    private static void animateIn(final View textView) {
        // While an animation is running the call is ignored, so the popup does not restart its
        // entry slide.
        if (isAnimating) return;
        Animation translate = AnimationUtils.loadAnimation(AppContextHolder.getInstance().getActivity(), R.anim.tranlate_dialog_in);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.clearAnimation();
                // Clearing the flag when the animation ends lets later taps run animateOut.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        isAnimating = true;
        textView.startAnimation(translate);
    }

    private static void animateOut(final View textView) {
        // While the entry animation is still running, a tap skips the exit animation and the popup
        // stays open.
        if (isAnimating) return;
        Animation translate = AnimationUtils.loadAnimation(AppContextHolder.getInstance().getActivity(), R.anim.tranlate_dialog_out);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                textView.clearAnimation();
                // Dismissing at the end of the slide lets the content finish moving out before the
                // window closes; the null check covers a popup that is already gone.
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        isAnimating = true;
        textView.startAnimation(translate);
    }

}
