/*
 * Answers questions about the device's network. The connection checks compare the active network's
 * type through a ConnectivityManager kept by a lazily made singleton. The address methods read
 * NetworkInterface directly and don't use that manager.
 */
package com.selrevik.aipont.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network state and addresses, as the app store asks for them.
 */
public class MacAndNetUtil {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile MacAndNetUtil instance = null;
    private ConnectivityManager mConnectivityManager;

    private MacAndNetUtil(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static MacAndNetUtil getInstance(Context context) {
        if (null == instance) {
            synchronized (MacAndNetUtil.class) {
                if (null == instance) {
                    instance = new MacAndNetUtil(context);
                }
            }
        }
        return instance;
    }

    public boolean isWifiConnect() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isEthernetConnect() {
        return isConnected(ConnectivityManager.TYPE_ETHERNET);
    }

    private boolean isConnected(int type) {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Only the active network counts: with Wi-Fi and ethernet both up, only the default one
        // reports true, and with no active network both report false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    /**
     * The MAC address of the ethernet port, else of the Wi-Fi one, as "aa:bb:cc:dd:ee:ff"; an
     * empty string when neither has one.
     */
    public String getDeviceMacAddress() {
        // The order gives ethernet priority; wlan0 is read only when eth0 is missing or has no
        // address.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two lowercase hex digits, with a colon before all but
                        // the first: bytes 0A, FF, 00 give 0a:ff:00.
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            } catch (SocketException e) {
                // A failing interface is logged and the next name is tried.
                LogUtil.i("e: " + e);
            }
        }
        return "";
    }

    /**
     * The device's own IPv4 address, or null when it has none.
     */
    public String getHostIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in the platform's interface
                    // order; IPv6 and loopback addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.i("e: " + e);
        }
        return null;
    }
}
