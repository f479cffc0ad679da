/*
 * Downloads a video URL into the save directory with FileDownloader, shows progress in a shared
 * static dialog, and on completion runs a media scan and opens a share chooser. doInBackground
 * calls startDownload, which sets savePath and starts the download task; the listener callbacks
 * then drive the dialog. The completed callback reads savePath, so startDownload must have run
 * first. The static dialog is also created, checked and dismissed by VideoShareHelper, which uses
 * it to block a second download while one is showing.
 */
package com.app.quba.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.view.VideoProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class VideoDownloadTask extends AsyncTask<Integer, Integer, String> {
    private String videoUrl;
    private String savePath;
    private Context context;
    private boolean enabled = true;
    private BaseDownloadTask downloadTask;
    public static VideoProgressDialog progressDialog;
    /**
     * Each callback logs whether it runs on the main looper; only progress, completed and error
     * touch the dialog.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.logDebug("VideoDownLoadAsyncTask","downloadMP4 FileDownloadListener pending"+soFarBytes);
            Logger.logDebug("VideoDownLoadAsyncTask","getMainLooper="+(Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.logDebug("VideoDownLoadAsyncTask","downloadMP4 FileDownloadListener progress"+soFarBytes);
            Logger.logDebug("VideoDownLoadAsyncTask","getMainLooper="+(Looper.myLooper() == Looper.getMainLooper()));
            String textHint = net.velmenex.tv.common.lib.utils.FileUtil.formatSize(totalBytes) + "保存中";
            Logger.logDebug("VideoDownLoadAsyncTask","textHint="+textHint);

            // VideoShareHelper normally creates the dialog before the task starts. This branch
            // builds one from the current activity only when the field is null.
            if(progressDialog == null){
                progressDialog = new VideoProgressDialog(AppContextHolder.getInstance().getActivity(), R.style.BaseDialog,false);
                progressDialog.show();
            }
            if(progressDialog != null) {
                progressDialog.setMessage(textHint);
                // The 100L keeps the multiply in long, so soFarBytes * 100 cannot overflow int on
                // large files. Example: 512 of 2048 bytes gives 51200 / 2048 = 25. An unknown or
                // zero total shows 0.
                int percent = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                progressDialog.setProgress(percent);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logger.logDebug("VideoDownLoadAsyncTask","downloadMP4 FileDownloadListener completed");
            Logger.logDebug("VideoDownLoadAsyncTask","getMainLooper="+(Looper.myLooper() == Looper.getMainLooper()));
            // The dialog is dismissed but the field keeps the instance, so later checks rely on
            // isShowing being false.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // savePath was set in startDownload before the task started, so it names the finished
            // file.
            scanAndShareVideo(savePath);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.logDebug("VideoDownLoadAsyncTask","downloadMP4 FileDownloadListener paused");
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.logDebug("VideoDownLoadAsyncTask","downloadMP4 FileDownloadListener error");
            // No message is shown on failure; only the dialog closes.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logger.logMessage("downloadMP4 FileDownloadListener warn");
        }
    };

    public VideoDownloadTask(Context context, String videoUrl) {
        super();
        this.context = context;
        this.videoUrl = videoUrl;
    }

    /**
     * 执行具体下载任务 ,在后台线程执行
     */
    @Override
    protected String doInBackground(Integer... params) {
        Logger.logDebug("VideoDownLoadAsyncTask","doInBackground");
        startDownload(videoUrl);
        // The result is unused and onPostExecute is not overridden, so the listener reports the
        // outcome instead.
        return null;
    }

    @Override
    protected void onPreExecute() {
        Logger.logDebug("VideoDownLoadAsyncTask","onPreExecute");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Logger.logDebug("VideoDownLoadAsyncTask","onProgressUpdate="+values[0]);
    }

    private void startDownload(String downloadUrl) {
        String saveDirPath = net.velmenex.tv.common.lib.utils.FileUtil.getSaveDir();
        // An empty URL stops the download before any path is built, and savePath stays unset.
        if(StringUtil.isEmpty(downloadUrl)){
            // Runs on the worker thread, so the toast is posted to the main thread.
            com.app.quba.mainhome.littlevideo.util.MainHandler.getInstance().post(() -> Toast.makeText(QubaApplication.getAppContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show());
            return;
        }
        // The file name comes from the URL, so two URLs that give the same name write to the same
        // file.
        String fileName = net.velmenex.tv.common.lib.utils.FileUtil.getFileName(downloadUrl);
        File saveFile = new File(saveDirPath, fileName);
        savePath = saveFile.getAbsolutePath();
        Logger.logDebug("VideoDownLoadAsyncTask","needUpdatePath="+savePath);
        // setPath with false treats the path as the file itself, not a directory.
        // setCallbackProgressTimes(40) limits how many progress callbacks update the dialog.
        downloadTask = FileDownloader.getImpl().create(downloadUrl)
                .setPath(saveFile.getAbsolutePath(), false)
                .setCallbackProgressTimes(40)
                .setListener(downloadListener);
        downloadTask.start();
    }

    /**
     * 保存到相册并分享视频
     */
    private void scanAndShareVideo(String savePath) {
        try {
            // Without a context no scan runs, no toast is shown and no share sheet opens.
            if (context == null) {
                return;
            }
            // The scan makes the saved file visible to gallery apps. No callback is passed, so the
            // toast below does not wait for the scan.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{savePath}, null, null);
            Toast.makeText(QubaApplication.getAppContext(), "视频已保存至DCIM/Camera相册中", Toast.LENGTH_LONG).show();
            File file = new File(savePath);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Uri uri = Uri.parse("file://" + file.toString());
            // Naming an explicit component sends the video straight to that package's share
            // screen. If the package is missing, the exception is caught and logged below.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            // The chooser starts from the held activity, not the stored context.
            AppContextHolder.getInstance().getActivity().startActivity(Intent.createChooser(intent, "分享视频"));
        } catch (Exception e) {
            Logger.logDebug("VideoDownLoadAsyncTask", "updateCamera error:" + e.getMessage());
        }
    }
}
