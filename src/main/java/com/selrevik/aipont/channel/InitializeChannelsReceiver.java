/*
 * Decides on each broadcast whether to schedule channel syncing through TvUtil. It uses the same
 * brand, ShahidEnable flag and channel-country rules that AppLinkActivity uses to pick the app a
 * program opens.
 */
package com.selrevik.aipont.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.selrevik.aipont.channel.util.File;
import com.selrevik.aipont.channel.util.TvUtil;

/**
 * A BroadcastReceiver that schedules channel syncing when the device brand,
 * channel country or Shahid setting calls for it.
 */
public class InitializeChannelsReceiver extends BroadcastReceiver {
    private static final String TAG = "InitializeChannelsRcvr";
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    private boolean mIsShahidShow = false;
    private String mIsShahidShowR;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read afresh on each broadcast, before any decision uses it.
        if (File.fileIsExists("/vendor/project_id/project_id.ini")) {
            mIsShahidShow = File.getCustomizationFuncDataAndroidR("CHANNELMODE", "ShahidEnable");
            Log.i(TAG, "can go here3" + mIsShahidShow);
        } else {
            mIsShahidShow = File.getCustomizationFuncDataAndroidP("CHANNELMODE", "ShahidEnable");
            Log.i(TAG, "can go here4" + mIsShahidShow);
        }
        // A missing setting yields null, which matches neither EGY nor RUS. Devices of the listed
        // brands then schedule nothing, and other devices depend on the flag alone.
        String channelCountry = Settings.Global.getString(context.getContentResolver(), "chcountry");
        // For these brands only an EGY country schedules syncing, and the Shahid flag is not
        // consulted.
        if ("Syinix".equalsIgnoreCase(Build.BRAND) || "Infinix".equalsIgnoreCase(Build.BRAND) ||
                "itel".equalsIgnoreCase(Build.BRAND)) {
            if ("EGY".equalsIgnoreCase(channelCountry)) {
                TvUtil.scheduleSyncingChannel(context);
            }
        } else {
            // On other devices the flag alone is enough, and RUS schedules syncing even with the
            // flag off. All other cases schedule no syncing.
            if (mIsShahidShow) {
                TvUtil.scheduleSyncingChannel(context);
                Log.i(TAG, "can go here1");
            } else if ("RUS".equalsIgnoreCase(channelCountry)) {
                TvUtil.scheduleSyncingChannel(context);
                Log.i(TAG, "can go here2");
            }
        }
    }
}
