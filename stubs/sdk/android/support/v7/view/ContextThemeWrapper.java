// Stand-in for the Android Support Library's android.support.v7.view.ContextThemeWrapper, named by
// the served JiaoZi player 6.2.12 (cn.jzvd) when it looks for the activity behind a context.
package android.support.v7.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
