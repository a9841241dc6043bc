/*
 * Downloads an updated APK from a fixed URL to external storage, shows progress in a custom
 * notification, and opens the system installer. downloadApk first builds the notification and then
 * starts a background thread. That thread streams the response to a file and posts DOWNLOAD and
 * DOWNLOAD_FINISH messages to mHandler, which redraws the notification. Thread and handler share
 * progress, fileSize and mSavePath. On finish, the handler runs the install step, which first
 * checks that the APK has the same package name and signatures as the running app.
 */
package com.nortevia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nortevia.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
    /**
     * Message codes the download thread posts to mHandler; the handler also accepts -1, which
     * carries an error text in its data bundle.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Set by the download thread and read again by installApk, so installing only finds the file
     * after a download has run.
     */
    private String mSavePath;
    private String versionName;
    /**
     * Percent threshold for the next progress message, raised in steps of 10.
     */
    private int downloadCount = 0;
    /**
     * Bytes read so far, not a percentage; written by the download thread and read by the handler.
     */
    private int progress;
    private boolean cancelUpdate = false;
    private Context mContext;
    private int downLoadFileSize;
    /**
     * Content length reported by the server, used as the denominator for the percent and as the
     * progress bar maximum.
     */
    private int fileSize;
    private String downLoadApkName = "taskhub.apk";
    private String downLoadApkUrl = "https://resource.taskhub.example/taskhub.apk";
    private NotificationManager mNotificationManager = null;
    private Notification mNotification;
    NotificationCompat.Builder mBuilder;

    /**
     * mHandler is created along with this object and binds to the constructing thread's Looper, so
     * construct it on a thread that has one, normally the main thread. versionName only appears in
     * the notification title.
     */
    public UpdateManager(Context context,String versionName) {
        this.mContext = context;
        this.versionName = versionName;
    }

    /**
     * 获取软件版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void downloadApk() {
        // Must come before the thread starts, because every handler message dereferences
        // mNotification and mNotificationManager.
        notificationInit();
        // 启动新线程下载软件
        new downloadApkThread().start();
    }

    /**
     * 下载apk源文件
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {

            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // When external storage is not mounted, the whole block is skipped: nothing is
                    // downloaded and no message is sent.
                    mSavePath = sdpath + "/DownFile";
                    URL url = new URL(downLoadApkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    fileSize = length;
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, downLoadApkName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中

                    do {
                        int numread = is.read(buf);
                        // count is the running byte total that feeds both the percent and the
                        // progress bar.
                        count += numread;
                        // 计算进度条位置
                        progress = count;
                        Log.i("numread--", String.valueOf(numread));
                        // 更新进度
                        if (downloadCount == 0
                                || progress * 100 / fileSize - 10 > downloadCount) {
                            // The first read always posts, which raises downloadCount to 10. The
                            // next post needs percent - 10 > 10, so 21% or more. With fileSize
                            // 1000 that is count 210; then downloadCount 20 waits for 31%. After
                            // the first post, updates come roughly every 10%.
                            downloadCount += 10;
                            mHandler.sendEmptyMessage(DOWNLOAD);
                        }
                        // read returns -1 at end of stream; the finish message is posted and the
                        // loop exits before the write below, so a negative length is never
                        // written.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            Log.i("numread为-1", "下载完成");
                            break;
                        }
                        // Only the first numread bytes of buf are valid, because read may fill
                        // less than 1024.
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    int result = (progress * 100) / fileSize;
                    mNotification.contentView.setTextViewText(R.id.content_view_text, result + "%");
                    // The bar's maximum is the byte size, so the raw byte count is passed as the
                    // position.
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, progress, false);
                    mNotificationManager.notify(0, mNotification);
                    Log.i("size", "文件" + downLoadFileSize + ":" + fileSize + ":" + progress);
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    mNotification.contentView.setTextViewText(R.id.content_view_text, "下载完成");
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);

                    mNotificationManager.notify(0, mNotification);
                    // Cancelled right after the final update, so the notification is gone before
                    // the installer opens.
                    mNotificationManager.cancel(0);
                    installApk();
                    Toast.makeText(mContext, "文件下载完成", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    // The text is read from the message's data bundle under the key "error".
                    String error = msg.getData().getString("error");
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Same folder and file name the download thread wrote to.
        File apkfile = new File(mSavePath, downLoadApkName);
        if (!apkfile.exists()) {
            return;
        }
        // An APK that fails the package name or signature check is deleted instead of installed.
        if (!hasMatchingSignature(apkfile)) {
            apkfile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Required because mContext may not be an Activity, and starting an activity from any
        // other context needs a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
        // 杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 校验APK的包名和签名与当前应用一致
     */
    @SuppressWarnings("deprecation")
    private boolean hasMatchingSignature(File apkfile) {
        // The archive and the installed app are both read with GET_SIGNATURES. Arrays.equals then
        // requires the same count and order, with each Signature pair equal.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // A null archiveInfo means the file could not be parsed as a package.
        if (archiveInfo == null || archiveInfo.signatures == null
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            // An empty installed array returns false, so two empty arrays never count as a match.
            return installed != null && installed.length > 0
                    && Arrays.equals(installed, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private void notificationInit() {
        // 声明和设置通知栏
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses a legacy Notification with a custom RemoteViews layout; the handler later updates
        // its text and progress views by their ids.
        mNotification = new Notification();
        mNotification.icon = R.drawable.simple_notification_icon;
        mNotification.tickerText = "开始下载";
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notificationbar_download);
        mNotification.contentView
                .setTextViewText(R.id.download_name_text, "taskhub " + versionName);
    }
}
