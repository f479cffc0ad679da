/*
 * Wraps ContentResolver.call so any exception is logged with the method name and turned into null;
 * a null result can therefore mean either a failure or a provider that returned nothing.
 */
package com.app.quba.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.app.quba.utils.Logger;

/**
 * 调用 ContentProvider 的 call 方法，provider 不存在或出错时返回 null
 */
public class ProviderHelper {

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        try {
            return resolver.call(uri, method, arg, extras);
        } catch (Exception e) {
            Logger.logWarning("ProviderHelper", "call " + method + " failed: " + e.getMessage());
            return null;
        }
    }
}
