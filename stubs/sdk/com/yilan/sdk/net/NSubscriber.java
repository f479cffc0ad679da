// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.net.NSubscriber): the answer of a
// request, delivered on the main thread.
package com.yilan.sdk.net;

public class NSubscriber<T> {

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
    }
}
