// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.Provider): a video's author.
package com.yilan.sdk.entity;

import org.json.JSONObject;

import java.io.Serializable;

public class Provider implements Serializable {
    private String id = "";
    private String name = "";
    private String avatar = "";
    private boolean followd;

    /** From an answer's "provider": an object {id, name, avatar, followd} or just the name. */
    public static Provider from(Object json) {
        Provider p = new Provider();
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            p.id = o.optString("id");
            p.name = o.optString("name");
            p.avatar = o.optString("avatar");
            p.followd = o.optBoolean("followd");
        } else if (json != null && json != JSONObject.NULL) {
            p.name = String.valueOf(json);
            p.id = p.name;
        }
        return p;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isFollowd() {
        return followd;
    }
}
