/*
 * Holds one process-wide installer that copies an APK into a PackageInstaller session and commits
 * it, asking for the status as an ACTION_INSTALL_STATUS broadcast sent back to this package. The
 * instance is made on the first getInstance call. Later calls return that instance and ignore
 * their arguments until destroyInstallApkManager clears it. Installation goes on after installApk
 * returns.
 */
package com.selrevik.aipont.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;

import com.selrevik.aipont.service.AppDownLoadService.DownLoadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands downloaded APK files to the platform's package installer. The package is reported as
 * installed by the PACKAGE_ADDED broadcast; an APK that can't be handed over is reported to the
 * handler as a download failure (code 4) with the file's name.
 */
public class InstallApkManager {
    public static final String ACTION_INSTALL_STATUS = "com.selrevik.aipont.action.INSTALL_STATUS";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InstallApkManager instance = null;

    private Context mContext;
    private Handler mHandler;

    private InstallApkManager(Context context, Handler handler) {
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    public static InstallApkManager getInstance(Context context, Handler handler) {
        if (null == instance) {
            synchronized (InstallApkManager.class) {
                if (null == instance) {
                    instance = new InstallApkManager(context, handler);
                }
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a new instance; calling installApk on this one
     * afterwards throws NullPointerException at mContext.
     */
    public void destroyInstallApkManager() {
        mContext = null;
        mHandler = null;
        instance = null;
    }

    /**
     * Writes the file into a new installer session and commits it.
     */
    public void installApk(String path) {
        File file = new File(path);
        PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        try {
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Flushes the written bytes to disk before the streams close and the session is
                // committed.
                session.fsync(out);
            }
            Intent intent = new Intent(ACTION_INSTALL_STATUS).setPackage(mContext.getPackageName());
            // From API 31 a PendingIntent must state its mutability; making it mutable lets the
            // installer add its status extras.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // Using the session id as the request code gives each session its own PendingIntent
            // instead of reusing one.
            session.commit(PendingIntent.getBroadcast(mContext, sessionId, intent, flags).getIntentSender());
            // Closing only releases this handle; the committed install carries on.
            session.close();
        } catch (IOException e) {
            // A missing file also ends up here, because FileNotFoundException is an IOException.
            LogUtil.i("e: " + e);
            if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_DOWNLOAD_FAILURE, file.getName()).sendToTarget();
        }
    }
}
