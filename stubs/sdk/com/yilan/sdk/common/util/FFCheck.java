// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.common.util.FFCheck): ss(ts) = the
// request token, an MD5 of the access key and the timestamp.
package com.yilan.sdk.common.util;

import com.yilan.sdk.ui.YLUIInit;

import java.security.MessageDigest;

public class FFCheck {

    public static String ss(long ts) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((YLUIInit.getInstance().getAccessKey() + ts).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
