package com.app.quba.utils;

/**
 * Feed text sizes in dip: title and body.
 */
public enum FontSize {
    Small(15, 14), Middle(17, 16), Big(19, 18), Biggest(21, 20);

    public final float titleSize;
    public final float bodySize;

    FontSize(float titleSize, float bodySize) {
        this.titleSize = titleSize;
        this.bodySize = bodySize;
    }
}
