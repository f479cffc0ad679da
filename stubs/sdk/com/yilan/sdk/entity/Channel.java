// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.Channel): a feed channel.
package com.yilan.sdk.entity;

import java.io.Serializable;

public class Channel implements Serializable {
    private String id;
    private String name;

    public Channel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
