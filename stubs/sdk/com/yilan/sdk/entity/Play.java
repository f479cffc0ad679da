// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.Play): a play address.
package com.yilan.sdk.entity;

public class Play {
    private String uri;

    public Play() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
