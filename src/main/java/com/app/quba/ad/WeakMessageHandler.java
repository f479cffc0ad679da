/*
 * Delivers Handler messages to a listener held only through a weak reference, so pending messages
 * do not keep it reachable. Once the listener is collected, or when the message is null,
 * handleMessage drops the message.
 */
package com.app.quba.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
    private WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void onMessageReceived(Message message);
    }

    public WeakMessageHandler(MessageListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessageReceived(msg);
        }
    }
}
