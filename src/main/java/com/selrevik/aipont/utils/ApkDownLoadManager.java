/*
 * Fetches an app package for a package name in two stages: it posts a JSON description of the
 * device to a fixed app-store endpoint to learn the file URL and expected MD5, then downloads the
 * file into the external Download folder. Every outcome goes back as a Message to the Handler
 * given to the first getInstance call, with the package name as obj: disconnect, server data
 * error, progress in arg1, failure, or completion with a Bundle. The lookup runs on a fixed pool
 * of six threads and the file transfer in OkHttp's asynchronous callback. A file already on disk
 * whose MD5 matches is reported complete without being fetched again.
 */
package com.selrevik.aipont.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.selrevik.aipont.service.AppDownLoadService.DownLoadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownLoadManager {

    /**
     * volatile, together with the double-checked locking in getInstance, makes other threads see a
     * fully built manager rather than a half-initialised one.
     */
    private static volatile ApkDownLoadManager instance = null;

    private OkHttpClient mOkHttpClient;
    private Context mContext;
    private Handler mHandler;
    private ExecutorService threadPool;

    /**
     * Lookup endpoint; its JSON reply must hold an "app" object with "fileurl" and "md5".
     */
    private static final String HUAN_URL = "http://ch.as.appstore3.huan.tv/service/appstore3/getappdetail4json";
    /**
     * Set once in the constructor to the external storage root plus "/Download"; downloads,
     * deletions and cached-file checks all resolve file names against it.
     */
    public String mDownPath = null;

    private ApkDownLoadManager(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        // These timeouts cover both the lookup POST and the file transfer; the 20 s read timeout
        // applies to each read, not to the whole download.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        threadPool = Executors.newFixedThreadPool(6);
        mDownPath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/Download";
    }

    /**
     * Only the first call's context and handler are stored; later arguments are ignored until
     * destroyApkDownLoadManager clears the instance.
     */
    public static ApkDownLoadManager getInstance(Context context, Handler handler) {
        if (null == instance) {
            synchronized (ApkDownLoadManager.class) {
                if (null == instance) {
                    instance = new ApkDownLoadManager(context, handler);
                }
            }
        }

        return instance;
    }

    public void destroyApkDownLoadManager() {
        mOkHttpClient = null;
        mContext = null;
        mHandler = null;
        // shutdown still runs lookups already submitted, but with the client and handler nulled
        // they end without sending messages, and the next getInstance builds a fresh manager.
        threadPool.shutdown();
        threadPool = null;
        instance = null;
    }

    public String getDownPath() {
        return mDownPath;
    }

    /**
     * Returns at once; the lookup and download happen on other threads and results arrive only
     * through the handler.
     */
    public void downloadApk(final String packageName) {
        final String requestJson = generateRequestJson(packageName);
        LogUtil.i("requestJson:" + requestJson);
        if (requestJson != null) {
            requestApkUrl(packageName, requestJson);
        }
    }

    /**
     * Returns null, after posting MSG_NETWORK_DISCONNECT, when neither Wi-Fi nor Ethernet is up;
     * otherwise the device MAC address fills every identity and token field. On a JSONException
     * the partly filled object is still returned.
     */
    private String generateRequestJson(String packageName){
        MacAndNetUtil macUtil = MacAndNetUtil.getInstance(mContext);
        if (!macUtil.isWifiConnect() && !macUtil.isEthernetConnect()) {
            if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
            return null;
        }
        String mac = macUtil.getDeviceMacAddress();
        String ip = macUtil.getHostIP();
        JSONObject object = new JSONObject();
        try {
            JSONObject parameterObject = new JSONObject();
            parameterObject.put("callid", "0");
            parameterObject.put("language", "uk");
            parameterObject.put("region", "uk");
            parameterObject.put("channel", "ch");

            JSONObject clientObject = new JSONObject();
            clientObject.put("dnum", mac);
            clientObject.put("didtoken", mac);
            clientObject.put("devmodel", "CH-HW6586-DTV-17-12");
            clientObject.put("systemver", "2.1");
            clientObject.put("ip", ip);
            clientObject.put("clientver", "3.0");
            parameterObject.put("client", clientObject);

            JSONObject userObject = new JSONObject();
            userObject.put("huanid", mac);
            userObject.put("token", mac);
            parameterObject.put("user", userObject);
            object.put("parameter", parameterObject);
            object.put("apkpkgname", packageName);
            object.put("apiversion", "3.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Runs on the pool because startHttpPost blocks the calling thread until the reply or a
     * timeout.
     */
    private void requestApkUrl(final String packageName, final String json){
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                String response = startHttpPost(json, packageName);
                // A null reply stands for a missing client, a non-success status or an I/O error,
                // and all three are reported as a disconnect.
                if (response == null) {
                    if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
                    return;
                }
                LogUtil.i(response);
                try {
                    JSONObject result = new JSONObject(response);
                    // getJSONObject and getString throw when a key is missing, and that exception
                    // becomes MSG_SERVER_DATA_ERROR.
                    JSONObject appObject = result.getJSONObject("app");
                    String fileUrl = appObject.getString("fileurl");
                    String md5 = appObject.getString("md5");
                    String fileName = getNameFromUrl(fileUrl);
                    File file = new File(mDownPath, fileName);
                    // Reuses a file already downloaded under the same name when its hash matches
                    // the server's; a stale or partial file is overwritten by a new download.
                    if (file.exists()) {
                        String fileMd5 = getFileMD5(file);
                        if (md5.equalsIgnoreCase(fileMd5)) {
                            //if file md5 equal
                            notifyDownloadComplete(fileName, packageName);
                        } else {
                            startHttpDownLoadApk(packageName, fileUrl, md5);
                        }
                    } else {
                        startHttpDownLoadApk(packageName, fileUrl, md5);
                    }

                    LogUtil.i("fileurl:" + fileUrl + "md5:" + md5);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_SERVER_DATA_ERROR, packageName).sendToTarget();
                }
            }
        };
        threadPool.execute(myRunnable);
    }

    /**
     * Blocking call that returns the response body text, or null for a missing client, a non-2xx
     * status or any IOException.
     */
    private String startHttpPost(final String json, final String packageName) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(HUAN_URL)
                .post(body)
                .build();
        if (mOkHttpClient == null) {
            return null;
        }
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The failed response is closed before the throw, since the catch below returns
                // null without touching it.
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        } catch (IOException e) {
            LogUtil.i("e: " + e.getMessage());
        }

        return null;
    }

    /**
     * enqueue returns at once and the callbacks run on OkHttp's threads, not the caller's, so
     * Handler messages are how results reach the handler's looper.
     */
    private void startHttpDownLoadApk(final String packageName, final String fileURL, final String md5) {

        if (fileURL == null || mOkHttpClient == null) {
            if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
            return;
        }

        Request request = new Request.Builder().url(fileURL).build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (mHandler != null) mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {

                int progressCount = 0;
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                String fileName = null;
                try {
                    fileName = getNameFromUrl(fileURL);
                    // Removes any earlier copy with the same name before writing, so the new file
                    // is never appended to old bytes.
                    delFile(fileName);
                    File file = new File(mDownPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(mDownPath, fileName);

                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // contentLength is -1 when the server sends no length, and progress then stays
                    // 0 until completion reports 100.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(apkFile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: sum 1,536,000 of total 6,144,000 bytes gives 0.25 × 100 = 25.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        progressCount++;
                        // report progress only every 50 chunks
                        if (progressCount == 50) {
                            progressCount = 0;
                            if (mHandler != null) {
                                Message m = mHandler.obtainMessage(DownLoadHandler.MSG_DOWNLOAD_PROGRESS);
                                m.obj = packageName;
                                m.arg1 = progress;
                                mHandler.sendMessage(m);
                            }
                        }
                    }
                    fos.flush();
                    // A mismatch, including a null hash, is thrown into the catch below, which
                    // deletes the file.
                    if (!md5.equalsIgnoreCase(getFileMD5(apkFile))) {
                        throw new IOException("MD5 mismatch " + fileName);
                    }
                    notifyDownloadComplete(fileName, packageName);

                } catch (Exception e) {
                    e.printStackTrace();
                    String error = e.getMessage();
                    // A message containing "ENOENT" maps to MSG_DOWNLOAD_FAILURE; any other
                    // message, or none, maps to MSG_NETWORK_DISCONNECT.
                    if (error != null && error.length() > 0) {
                        if (mHandler != null) {
                            if (error.contains("ENOENT")) {
                                mHandler.obtainMessage(DownLoadHandler.MSG_DOWNLOAD_FAILURE, packageName).sendToTarget();
                            } else {
                                mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
                            }
                        }
                    } else if (mHandler != null) {
                        mHandler.obtainMessage(DownLoadHandler.MSG_NETWORK_DISCONNECT, packageName).sendToTarget();
                    }

                    delFile(fileName);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }

            }
        });
    }

    /**
     * Shared by the cached-file path and a finished download: it sends progress 100 first, then
     * completion with a Bundle under the keys "filename" and "packagename", in that order.
     */
    private void notifyDownloadComplete(String fileName, String packageName) {
        if (mHandler != null) {
            Message m = mHandler.obtainMessage(DownLoadHandler.MSG_DOWNLOAD_PROGRESS);
            m.obj = packageName;
            m.arg1 = 100;
            mHandler.sendMessage(m);

            Message downloadCompleteMsg = mHandler.obtainMessage(DownLoadHandler.MSG_DOWNLOAD_COMPLETE);
            Bundle data = new Bundle();
            data.putString("filename", fileName);
            data.putString("packagename", packageName);
            downloadCompleteMsg.obj = data;
            mHandler.sendMessage(downloadCompleteMsg);
        }
    }

    private String getNameFromUrl(String url) {
        // Takes the text after the last slash, e.g. ".../files/app-v2.apk" gives "app-v2.apk";
        // with no slash lastIndexOf is -1, so the whole string is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private void delFile(String fileName) {
        File file = new File(mDownPath + "/" + fileName);
        // Deletes regular files only; a directory of that name is left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Returns null for a path that is not a file or on any read or hash error; callers compare it
     * with equalsIgnoreCase, which is false for null, so a null hash never matches.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest messageDigest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, messageDigest.digest());
        // Sign 1 keeps the digest non-negative, and %032x restores leading zeros BigInteger drops,
        // e.g. a digest starting 0x0f yields "0f…" instead of "f…".
        return String.format("%032x", bigInt);
    }
}
