/*
 * Runs APK downloads and installs as a foreground service. A bound client calls startDownLoadApp
 * through DownLoadBinder, which records the package in downloadList and hands it to
 * ApkDownLoadManager. ApkDownLoadManager and InstallApkManager report back through DownLoadHandler
 * messages. The handler updates downloadList and forwards progress, errors and install results to
 * the one registered DownLoadCallback. Install success arrives from PackageReceiver as EventBus
 * code 6 and is re-posted to the handler as MSG_INSTALL_SUCCESS.
 */
package com.selrevik.aipont.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selrevik.aipont.R;
import com.selrevik.aipont.data.Data;
import com.selrevik.aipont.data.MainEvent;
import com.selrevik.aipont.utils.ApkDownLoadManager;
import com.selrevik.aipont.utils.InstallApkManager;
import com.selrevik.aipont.utils.LogUtil;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppDownLoadService extends Service {

    private final static String CHANNEL_ID = "FOREGROUND_SERVICE_ID";//通道id
    private final static String CHANNEL_NAME = "FOREGROUND_SERVICE_NAME";//设置通道的 名称

    Context mContext;
    /**
     * Holds a single callback; registering another replaces it. Null means events are only logged.
     */
    DownLoadCallback callbacks = null;
    private ApkDownLoadManager apkDownLoadManager;

    /**
     * Created when the service is constructed, so messages are handled on that thread's looper.
     * Besides handling progress and results, it also stands in as the waiting-progress timer.
     */
    private Handler mHandler = new DownLoadHandler();

    //维护down列表
    private LinkedList<String> downloadList = new LinkedList<>();

    /**
     * Every method is invoked from DownLoadHandler.handleMessage, on the handler's thread.
     */
    public interface DownLoadCallback{
        //网络异常
        public void onNetWorkError(String packageName);

        //SD卡异常
        public void onDiskError(String packageName);

        //服务器出错
        public void onServerDataError(String packageName);

        //安装完成
        public void onInstalled(String packageName);

        //下载进度改变
        public void onProgressChange(String packageName,int progress);

        //所有下载完成
        public void onAllDownloadComplete();
    }

    /**
     * Message codes used by the download and install managers. MSG_INSTALL_SUCCESS is also sent
     * locally when EventBus code 6 arrives.
     */
    public class DownLoadHandler extends Handler{
        public static final int MSG_NETWORK_DISCONNECT = 1;
        public static final int MSG_DOWNLOAD_PROGRESS = 2;
        public static final int MSG_DOWNLOAD_COMPLETE = 3;
        public static final int MSG_DOWNLOAD_FAILURE = 4;
        public static final int MSG_SERVER_DATA_ERROR = 5;
        public static final int MSG_INSTALL_SUCCESS = 6;

        /**
         *  等待下载
         */
        public static final int MSG_WAITING_DOWNLOAD = 8;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NETWORK_DISCONNECT:
                    //网络异常
                    LogUtil.i("MSG_NETWORK_DISCONNECT" + callbacks);
                    if(callbacks != null) {
                        callbacks.onNetWorkError(msg.obj.toString());
                    }
                    removeNotification();
                    // removeMessages(what, obj) matches obj by reference. This stops the 500 ms
                    // waiting loop for this download. Removing the package from downloadList lets
                    // startDownLoadApp accept it again.
                    mHandler.removeMessages(MSG_WAITING_DOWNLOAD, msg.obj);
                    downloadList.remove(msg.obj.toString());
                    break;

                case MSG_DOWNLOAD_PROGRESS:
                    //下载进度改变
                    LogUtil.i("MSG_DOWNLOAD_PROGRESS : " + msg.obj+ "  " + msg.arg1);
                    // The first real progress report ends the waiting loop, so 0% reports stop
                    // once actual progress arrives.
                    mHandler.removeMessages(MSG_WAITING_DOWNLOAD, msg.obj);
                    if(callbacks != null) {
                        callbacks.onProgressChange((String) msg.obj,msg.arg1);
                    }
                    break;

                case MSG_DOWNLOAD_COMPLETE:
                    LogUtil.i("MSG_DOWNLOAD_COMPLETE");
                    Bundle bundle = (Bundle) msg.obj;
                    String fileName = bundle.getString("filename");
                    String packageName = bundle.getString("packagename");
                    mHandler.removeMessages(MSG_WAITING_DOWNLOAD, packageName);
                    // Example: a download directory "/data/dl" and filename "app.apk" give
                    // "/data/dl/app.apk".
                    String path = apkDownLoadManager.getDownPath() + "/" + fileName;
                    InstallApkManager.getInstance(AppDownLoadService.this,mHandler).installApk(path);
                    //下载完成，移除下载列表
                    downloadList.remove(packageName);

                    //所有的下载都完成，移除前台任务
                    if(downloadList.isEmpty()){
                        // Only the last completed download triggers onAllDownloadComplete and
                        // removes the notification. Earlier completions just shrink the list.
                        if(callbacks != null)
                            callbacks.onAllDownloadComplete();

                        removeNotification();
                    }

                    break;

                case MSG_DOWNLOAD_FAILURE:
                    //下载失败
                    LogUtil.i("MSG_DOWNLOAD_FAILURE" + callbacks);
                    if(callbacks != null) {
                        callbacks.onDiskError(msg.obj.toString());
                    }
                    removeNotification();
                    mHandler.removeMessages(MSG_WAITING_DOWNLOAD, msg.obj);
                    downloadList.remove(msg.obj.toString());
                    break;

                case MSG_SERVER_DATA_ERROR:
                    //服务器异常
                    LogUtil.i("MSG_SERVER_DATA_ERROR" + callbacks);
                    if(callbacks != null) {
                        callbacks.onServerDataError(msg.obj.toString());
                    }
                    removeNotification();
                    mHandler.removeMessages(MSG_WAITING_DOWNLOAD, msg.obj);
                    downloadList.remove(msg.obj.toString());
                    break;

                case MSG_INSTALL_SUCCESS:
                    LogUtil.i("MSG_INSTALL_SUCCESS" + callbacks);
                    if(callbacks != null) {
                        callbacks.onInstalled((String) msg.obj);
                    }
                    break;

                // Reports 0% progress and re-posts itself every 500 ms. It repeats until a
                // progress, complete or error message for the same object removes it.
                case MSG_WAITING_DOWNLOAD:
                    LogUtil.i("MSG_WAITING_DOWNLOAD");
                    if(callbacks != null) {
                        callbacks.onProgressChange((String) msg.obj,0);
                    }
                    Message message = mHandler.obtainMessage(MSG_WAITING_DOWNLOAD,msg.obj);
                    mHandler.sendMessageDelayed(message,500);
                    break;
            }
        }
    }

    public class DownLoadBinder extends Binder {
        public AppDownLoadService getService() {
            return AppDownLoadService.this;
        }

        /**
         * Replaces any previously registered callback.
         */
        public void registerCallback(DownLoadCallback callback){
            callbacks = callback;
            LogUtil.i("registerCallback" + callbacks);
        }

        /**
         * Clears the slot whatever callback is passed in.
         */
        public void unRegisterCallback(DownLoadCallback callback){
            LogUtil.i("unRegisterCallback" + callbacks);
            callbacks = null;
        }

        /**
         * A package already in downloadList is ignored. The method returns true whether or not a
         * download started.
         */
        public boolean startDownLoadApp(String packageName)
        {
            //下载列表不包含该应用的话，启动下载
            if(!downloadList.contains(packageName)){
                apkDownLoadManager.downloadApk(packageName);
                //加入下载列表
                downloadList.add(packageName);
                //发送一个等待消息
                mHandler.obtainMessage(DownLoadHandler.MSG_WAITING_DOWNLOAD,packageName).sendToTarget();
            }
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The manager is given mHandler so it can post the MSG_* codes back to this service.
        apkDownLoadManager = ApkDownLoadManager.getInstance(this,mHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        EventBus.getDefault().register(this);
        LogUtil.i("AppDownLoadService oncreate");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = null;

        // API 26 and later requires a notification channel before a notification can be posted to
        // it.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){//android8.0及以上
            //获得通道 的id 与名称
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            notification = new Notification.Builder(this,CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)//图标id
                    .setContentText("ContentText")//内容文字
                    .setSubText("SubText")//Setting the second line of text in the platform notification template.
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))//Set the large icon that is shown in the ticker and notification.
                    .setContentTitle("ContentTitle")//标题文字
                    .build();//得到的通知
        }else{
            Intent nintent = new Intent();// 前台服务点击跳转页，空Intent
            // Request code 1 with an empty intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, nintent, 0);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentInfo("ContentInfo")
                    .setSubText("SubText")//内容下面一行小字
                    .setContentTitle("ContentTitle")
                    .setContentText("ContentText")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent);

            notification = builder.build();
        }

        // NOTIFICATION_ID is shared with removeNotification(). Every start command calls
        // startForeground again.
        startForeground(Data.NOTIFICATION_ID, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    public AppDownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("AppDownLoadService onBind");
        // Each bind returns a new binder, but all binders act on the same service fields.
        return new DownLoadBinder();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        LogUtil.i("AppDownLoadService unbindService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed before mHandler is nulled, so no queued message
        // such as the waiting loop runs on the destroyed service.
        stopForeground(true);
        EventBus.getDefault().unregister(this);

        apkDownLoadManager.destroyApkDownLoadManager();

        InstallApkManager.getInstance(mContext,mHandler).destroyInstallApkManager();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        apkDownLoadManager = null;

        LogUtil.i("AppDownLoadService onDestroy");
    }



    //去掉通知栏
    private void removeNotification()
    {
        //移除前台服务
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with the same id used by startForeground.
        manager.cancel(Data.NOTIFICATION_ID);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainEvent mainEvent){
        int code = mainEvent.getCode();
        switch (code){
            // The data is the package name from PackageReceiver.
            case 6 :
                // Code 6 carries the installed package name. Routing it through the handler puts
                // onInstalled on the same thread as the other callbacks.
                Message message = mHandler.obtainMessage();
                message.what = DownLoadHandler.MSG_INSTALL_SUCCESS;
                message.obj = mainEvent.getData();
                mHandler.sendMessage(message);
                break;
        }
    }
}
