package net.velmenex.tv.common.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceUtilTest {

    @Test
    public void eachTypeReadsBackAsWrittenAndClearEmptiesTheFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceUtil.put(ctx, "f", "bool", true);
        PreferenceUtil.put(ctx, "f", "int", 7);
        PreferenceUtil.put(ctx, "f", "long", 1L << 40);
        PreferenceUtil.put(ctx, "f", "str", "x@y");
        PreferenceUtil.put(ctx, "f", "double", 39.904202);
        PreferenceUtil.putString(ctx, "key", "v");

        assertEquals(true, PreferenceUtil.get(ctx, "f", "bool", false));
        assertEquals(7, PreferenceUtil.get(ctx, "f", "int", 0));
        assertEquals(1L << 40, PreferenceUtil.get(ctx, "f", "long", 0L));
        assertEquals("x@y", PreferenceUtil.get(ctx, "f", "str", ""));
        assertEquals(39.904202, PreferenceUtil.get(ctx, "f", "double", 0.0));
        assertEquals(1.5, PreferenceUtil.get(ctx, "f", "missing", 1.5));
        assertEquals("v", PreferenceUtil.get(ctx, "key", ""));
        assertEquals("", PreferenceUtil.get(ctx, "f", "key", ""));

        PreferenceUtil.clear(ctx, "f");
        assertEquals(0, PreferenceUtil.get(ctx, "f", "int", 0));
    }
}
