package com.app.quba.mainhome.littlevideo.model;

import java.io.Serializable;

/**
 * Base of the app's data models, so they can travel in Intents and Bundles.
 */
public class BaseModel implements Serializable {
    public int code;
    public String message;
}
