/*
 * Reads the active network from ConnectivityManager and the SIM from TelephonyManager. The
 * connectivity checks all go through getActiveInfo and treat a missing service or no active
 * network as disconnected. getNetType reduces the connection to a number from 0 to 5, and
 * getNetworkTypeName turns that number into text.
 */
package net.velmenex.tv.common.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /** Names of the getNetType values: 0 none, 1 wifi, 2..5 mobile generations. */
    private static final String[] NET_TYPE_NAMES = {"none", "wifi", "2G", "3G", "4G", "5G"};

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected also gives 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any non-wifi connection is sorted by its mobile subtype. The listed older types give 2,
        // LTE gives 4 and NR gives 5; every other subtype, including unknown, gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 3;
        }
    }

    public static String getNetworkTypeName(Context context) {
        // getNetType only returns 0 to 5, which index the six names; an LTE connection gives 4 and
        // the text 4G.
        return NET_TYPE_NAMES[getNetType(context)];
    }

    /**
     * The carrier of the SIM by its MCC+MNC code: 中国移动, 中国联通 or 中国电信; otherwise the name
     * the SIM reports.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Without a telephony service the result is empty text rather than null.
            return "";
        }
        String operator = tm.getSimOperator();
        // Several codes map to the same carrier, hence the grouped cases. A null code must skip
        // the switch, since switching on a null String throws.
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return "中国移动";
                case "46001":
                case "46006":
                case "46009":
                    return "中国联通";
                case "46003":
                case "46005":
                case "46011":
                    return "中国电信";
            }
        }
        return tm.getSimOperatorName();
    }
}
