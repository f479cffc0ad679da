package com.app.quba.guide;

import com.app.quba.config.PrefSwitchManager;

/**
 * The guide screens' name for PrefSwitchManager: UserPrefObserver.getInstance() is the same
 * manager, reading the same file_user_data switches.
 */
public class UserPrefObserver extends PrefSwitchManager {
    private UserPrefObserver() {
    }
}
