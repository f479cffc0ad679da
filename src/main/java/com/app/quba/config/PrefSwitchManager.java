package com.app.quba.config;

import com.app.quba.utils.AppContextHolder;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Boolean switches kept in file_user_data. notifyPrefChanged(key) reads the switch and hands it to
 * the listener added for that key. "personal_privacy" is stored as "is_first_enter", which the
 * privacy dialog's OK sets to false. An unset switch reads true.
 */
public class PrefSwitchManager {
    private static final PrefSwitchManager instance = new PrefSwitchManager();
    private final Map<String, PrefListener> listeners = new HashMap<>();

    public interface PrefListener {
        void onChanged(boolean value);
    }

    protected PrefSwitchManager() {
    }

    public static PrefSwitchManager getInstance() {
        return instance;
    }

    public synchronized void addListener(String key, PrefListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    public void notifyPrefChanged(String key) {
        PrefListener listener;
        synchronized (this) {
            listener = listeners.get(key);
        }
        if (listener != null) {
            listener.onChanged(isOn(key));
        }
    }

    private boolean isOn(String key) {
        String prefKey = "personal_privacy".equals(key) ? "is_first_enter" : key;
        return (Boolean) PreferenceUtil.get(AppContextHolder.getInstance().getContext(), "file_user_data", prefKey, true);
    }
}
