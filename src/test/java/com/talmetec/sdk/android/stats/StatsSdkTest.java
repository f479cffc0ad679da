package com.talmetec.sdk.android.stats;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stats library: reports reach the app's listener with the common values merged in. */
@RunWith(RobolectricTestRunner.class)
public class StatsSdkTest {

    private static ContentValues values(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    @Test
    public void queuedReportsGoWithTheNextImmediateOneUntilReportingIsOff() {
        List<String> reports = new ArrayList<>();
        StatsSdk.init(RuntimeEnvironment.getApplication(), "test", values("channel", "test"), 60,
                (table, v) -> reports.add(table + ":" + v.getAsString("channel") + ":" + v.getAsString("page")));

        StatsSdk.uploadData("page_view", values("page", "home"), false);
        assertEquals(0, reports.size());
        StatsSdk.uploadData("click", values("page", "mine"), true);
        assertEquals(Arrays.asList("page_view:test:home", "click:test:mine"), reports);

        StatsSdk.setReportEnabled(false);
        StatsSdk.uploadData("click", values("page", "task"), true);
        assertEquals(2, reports.size());
    }
}
