/*
 * Keeps small pieces of app state in the default SharedPreferences through one lazily created
 * instance: EDID hash strings under caller-chosen keys, a stored time value, and lists of
 * FirebaseAppData or SortAppData objects. putObject turns each list into Java-serialized bytes,
 * Base64-encodes them and saves the result as a string, and getObject reverses these steps. Every
 * write uses apply(), so the in-memory preferences change at once and the disk write happens in
 * the background. Failed reads yield null, and failed writes leave the previous value in place,
 * with only a printed stack trace.
 */
package com.selrevik.aipont.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.selrevik.aipont.BaseApplication;
import com.selrevik.aipont.data.FirebaseAppData;
import com.selrevik.aipont.data.SortAppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharedUtil {
    /**
     * These are keys for setEDIDHash and getEDIDHash, though those methods accept any key string.
     */
    public static final String KEY_FIRE_BASE_EDID_HASH_1_FRAME = "key.fire.base.edid.hash.1.frame";
    public static final String KEY_FIRE_BASE_EDID_HASH_1_HDR = "key.fire.base.edid.hash.1.hdr";
    public static final String KEY_FIRE_BASE_EDID_HASH_2_FRAME = "key.fire.base.edid.hash.2.frame";
    public static final String KEY_FIRE_BASE_EDID_HASH_2_HDR = "key.fire.base.edid.hash.2.hdr";
    public static final String KEY_FIRE_BASE_EDID_HASH_3_FRAME = "key.fire.base.edid.hash.3.frame";
    public static final String KEY_FIRE_BASE_EDID_HASH_3_HDR = "key.fire.base.edid.hash.3.hdr";
    public static final String KEY_FIRE_BASE_EDID_HASH_4_FRAME = "key.fire.base.edid.hash.4.frame";
    public static final String KEY_FIRE_BASE_EDID_HASH_4_HDR = "key.fire.base.edid.hash.4.hdr";
    /**
     * This is the key under which setDefaultSortAppDataList stores its list.
     */
    public static final String KEY_APP_DATA_LIST = "key.app.data.list";

    private final static String DEFAULT_VALUE = "";
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static SharedUtil mSharedUtil;
    private SharedPreferences mSharedPreferences;
    private static final String KEY_FIRE_BASE_DATA_LIST = "key.fire.base.data.list";
    private static final String KEY_FIRE_BASE_TIME = "key.fire.base.time";

    private SharedUtil() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SharedUtil getInstance() {
        if (mSharedUtil == null) {
            synchronized (SharedUtil.class) {
                if (mSharedUtil == null) {
                    mSharedUtil = new SharedUtil();
                }
            }
        }
        return mSharedUtil;
    }

    public void setEDIDHash(String key , String value) {
        mSharedPreferences.edit().putString(key , value).apply();
    }

    /**
     * Returns DEFAULT_VALUE when nothing has been stored under the key.
     */
    public String getEDIDHash(String key) {
        return mSharedPreferences.getString(key , DEFAULT_VALUE);
    }

    public void setFirebaseTime(long value) {
        mSharedPreferences.edit().putLong(KEY_FIRE_BASE_TIME , value).apply();
    }

    /**
     * Returns 0 when no time has been stored yet.
     */
    public long getFirebaseTime() {
        return mSharedPreferences.getLong(KEY_FIRE_BASE_TIME , 0);
    }

    /**
     * Returns null when nothing is stored, or when the stored string cannot be decoded or
     * deserialized.
     */
    public List<FirebaseAppData> getFirebaseAppDataList() {
        try {
            return (List<FirebaseAppData>) getObject(KEY_FIRE_BASE_DATA_LIST);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * putObject ignores a null list, so passing null leaves the stored list unchanged rather than
     * clearing it.
     */
    public void setFirebaseAppDataList(List<FirebaseAppData> list) {
        try {
            putObject(KEY_FIRE_BASE_DATA_LIST, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the same way as getFirebaseAppDataList, but reads from the caller's key, such as
     * KEY_APP_DATA_LIST.
     */
    public List<SortAppData> getSortAppDataList(String key) {
        try {
            return (List<SortAppData>) getObject(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setSortAppDataList(String key, List<SortAppData> list) {
        try {
            putObject(key, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites KEY_APP_DATA_LIST with a fixed list of eight package and activity pairs, stored
     * in the order they are added.
     */
    public void setDefaultSortAppDataList() {
            List<SortAppData> list = new ArrayList<>();
            list.add(new SortAppData("com.mediatek.wwtv.tvcenter", "com.mediatek.wwtv.tvcenter.nav.TurnkeyUiMainActivity"));
            list.add(new SortAppData("com.changhong.chiq.browser", "com.changhong.chiq.browser.ChromeTabbedActivity"));
            list.add(new SortAppData("com.selrevik.mmp.fileexplorer", "com.changhong.mmp.fileexplorer.ChangHongFileExplorerActivity"));
            list.add(new SortAppData("com.selrevik.help", "com.selrevik.help.MainActivity"));
            list.add(new SortAppData("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity"));
            list.add(new SortAppData("com.google.android.videos", "com.google.android.videos.tv.presenter.activity.TvLauncherActivity"));
            list.add(new SortAppData("com.google.android.music", "com.google.android.music.tv.HomeActivity"));
            list.add(new SortAppData("com.android.vending", "com.google.android.finsky.tvmainactivity.TvMainActivity"));
            setSortAppDataList(SharedUtil.KEY_APP_DATA_LIST, list);
            LogUtil.i(DEFAULT_VALUE);
    }

    /**
     * writeObject needs the list and every element to be Serializable. Otherwise it throws
     * NotSerializableException, which is an IOException, before anything is stored.
     */
    private void putObject(String key, Object obj) throws IOException {
        if (obj == null) {
            return;
        }
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 创建对象输出流，并封装字节流
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // 将对象写入字节流
        oos.writeObject(obj);
        // 将字节流编码成base64的字符串
        String objString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        baos.close();
        oos.close();
        mSharedPreferences.edit().putString(key , objString).apply();
    }

    /**
     * Reverses putObject, turning Base64 text into bytes and then into the object graph. It
     * returns null without decoding when the stored string is empty according to
     * TextUtils.isEmpty.
     */
    private Object getObject(String key) throws IOException, ClassNotFoundException {
        String objectVal = mSharedPreferences.getString(key , DEFAULT_VALUE);
        if (TextUtils.isEmpty(objectVal)) {
            return null;
        }
        // Base64.DEFAULT output contains line breaks, and the decoder skips them.
        byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        bais.close();
        ois.close();
        return obj;
    }
}
