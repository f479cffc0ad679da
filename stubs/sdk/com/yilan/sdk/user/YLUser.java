// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.user.YLUser): the SDK's user, logged
// in with the app's account; listeners hear every change of the login state.
package com.yilan.sdk.user;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class YLUser {
    private static final YLUser instance = new YLUser();
    private final List<LoginStateChange> listeners = new ArrayList<>();
    private String userId;
    private String nickname;
    private String avatar;
    private String phone;
    private String userHash = "";

    public interface LoginStateChange {
        void onStateChange(boolean login);
    }

    public static YLUser getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return userId != null;
    }

    public String getUserHash() {
        return userHash;
    }

    public void addListener(LoginStateChange listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginStateChange listener) {
        listeners.remove(listener);
    }

    public void login(String nickname, String avatar, String phone, String userId) {
        boolean changed = !isLogin();
        this.nickname = nickname;
        this.avatar = avatar;
        this.phone = phone;
        this.userId = userId == null ? "" : userId;
        this.userHash = md5(this.userId);
        if (changed) {
            notifyListeners(true);
        }
    }

    public void logout() {
        if (!isLogin()) {
            return;
        }
        userId = null;
        nickname = null;
        avatar = null;
        phone = null;
        userHash = "";
        notifyListeners(false);
    }

    private void notifyListeners(boolean login) {
        for (LoginStateChange l : new ArrayList<>(listeners)) {
            l.onStateChange(login);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }
}
