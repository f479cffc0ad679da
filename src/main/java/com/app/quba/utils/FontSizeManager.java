package com.app.quba.utils;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

/**
 * The feed font size picked in the font dialog, kept in file_user_data/font_size. Sizes are dip.
 */
public class FontSizeManager {
    /** Set when the size changes; the feed list clears it after rebinding. */
    public static boolean fontSizeChanged = false;
    private static FontSize fontSize;

    private static FontSize current() {
        if (fontSize == null) {
            String name = (String) PreferenceUtil.get(AppContextHolder.getInstance().getContext(),
                    "file_user_data", "font_size", FontSize.Middle.name());
            try {
                fontSize = FontSize.valueOf(name);
            } catch (IllegalArgumentException e) {
                fontSize = FontSize.Middle;
            }
        }
        return fontSize;
    }

    public static void setFontSize(FontSize size) {
        if (size != current()) {
            fontSize = size;
            fontSizeChanged = true;
            PreferenceUtil.put(AppContextHolder.getInstance().getContext(), "file_user_data", "font_size", size.name());
        }
    }

    /** Title size. */
    public static float getFontSize() {
        return current().titleSize;
    }

    public static float getBodyFontSize() {
        return current().bodySize;
    }
}
