/*
 * Checks that each kind of ad the app loads ends up on screen and reports its events. Feed ads are
 * inserted into a list of news strings, first after loading and then from the already loaded ads,
 * and their item renders into a view holder. Banner, draw and express ads come through
 * loadExpressAd. Insert-screen ads come through AdLoadManager for a GDT slot and for an unknown
 * slot. Every test first runs AdStack.start, so the config is fetched and applied. Events and
 * Banner record the listener callbacks for the asserts.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.quba.ad.model.AdItem;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.testing.Backend;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Feed ads in news lists, banners, draw ads and express ads. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * News entries are plain strings, so only AdItem entries count as ads.
     */
    private static int ads(List<Object> list) {
        int n = 0;
        for (Object o : list) {
            n += o instanceof AdItem ? 1 : 0;
        }
        return n;
    }

    private static List<Object> news() {
        // Forty plain strings give the feed enough room for every ad slot the config sets.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            list.add("news " + i);
        }
        return list;
    }

    @Test
    public void feedAdsFillTheirSlotsAndRenderAsAds() throws Exception {
        AdStack.start();
        List<Object> first = news();
        AdManager.getInstance().fillAds(AdManager.adConfig, first, null);
        Backend.await(() -> ads(first) == 9); // slots 1..9: loaded first, then inserted
        // Index 2 must hold an ad whose view_type is within 101 to 104, the types that render as
        // feed ads.
        AdItem item = (AdItem) first.get(2);
        assertTrue(item.view_type >= 101 && item.view_type <= 104);

        List<Object> next = news();
        AdManager.getInstance().fillAds(AdManager.adConfig, next, null);
        assertEquals(9, ads(next)); // served from the loaded ads at once

        // A holder with only the title, description and action views; renderFeedView fills them
        // from the ad item.
        TTAdHelper.BaseViewHolder holder = new TTAdHelper.BaseViewHolder();
        holder.titleView = new TextView(context);
        holder.descView = new TextView(context);
        holder.actionView = new TextView(context);
        TTAdHelper.renderFeedView(new FrameLayout(context), holder, item);
        assertEquals("推广内容", holder.titleView.getText().toString());
        assertEquals("(广告)推广", holder.descView.getText().toString());
        assertEquals("查看详情", holder.actionView.getText().toString());
    }

    @Test
    public void bannerDrawAndExpressAdsRender() throws Exception {
        AdStack.start();
        final View[] banner = new View[1];
        final boolean[] noBanner = new boolean[1];
        final List<TTNativeExpressAd> draws = new ArrayList<>();
        AdManager.loadExpressAd(112, new Banner(banner, noBanner));
        // The unknown slot should close its listener instead of rendering, which sets noBanner
        // through onAdClose.
        AdManager.loadExpressAd(999, new Banner(banner, noBanner)); // a slot the config lacks
        // Asks slot 118 for two draw ads; the check below wants two distinct ad objects.
        AdManager.loadExpressAd(118, 2, new AdManager.ExpressInteractionListener() {
            @Override
            public void onRenderSuccess(TTNativeExpressAd ad, View view, float width, float height) {
                draws.add(ad);
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdDismiss() {
            }
        });
        Events express = new Events();
        AdManager.loadExpressAd(105, 640, 280, 0, express);
        // All three loads run at once, so the test waits for each result together.
        Backend.await(() -> banner[0] != null && draws.size() == 2 && express.view != null);
        assertTrue(noBanner[0]);
        // the express ad gets the size asked for
        assertEquals((int) (280 * context.getResources().getDisplayMetrics().density), express.view.getLayoutParams().height);
        assertFalse(draws.get(0) == draws.get(1));
        // The show is reported only once the view is attached to a visible activity, so the
        // rendered-only state turns into two events here.
        Robolectric.buildActivity(Activity.class).setup().visible().get().setContentView(express.view);
        Backend.await(() -> express.events.size() == 2);  // shown
        express.view.performClick();
        assertEquals(Arrays.asList("rendered", "show", "click"), express.events);
    }

    @Test
    public void insertScreenAdsReportTheirShowClickAndLoadError() throws Exception {
        AdStack.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        Events gdt = new Events();
        // Attaching the rendered view reports the show, and the click adds the click, in that
        // order.
        AdLoadManager.getInstance().loadInsertAd(new AdRequest.Builder().slotId(2071).build(), gdt);  // a GDT slot
        Backend.await(() -> gdt.view != null);
        page.setContentView(gdt.view);
        gdt.view.performClick();
        assertEquals(Arrays.asList("rendered", "show", "click"), gdt.events);

        Events none = new Events();
        AdLoadManager.getInstance().loadInsertAd(new AdRequest.Builder().slotId(999).build(), none);  // a slot the config lacks
        // A slot missing from the config must report only an error, with no rendered or show
        // events.
        Backend.await(() -> !none.events.isEmpty());
        assertEquals(Arrays.asList("error"), none.events);
    }

    /** Records what an express or insert-screen ad reports. */
    private static class Events implements AdManager.FeedAdListener {
        final List<String> events = new ArrayList<>();
        View view;

        @Override
        public void onViewRendered(View v) {
            view = v;
            events.add("rendered");
        }

        @Override
        public void onAdClose(boolean fromClick) {
            events.add("close");
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdError(int errCode) {
            events.add("error");
        }

        @Override
        public void onAdDismiss() {
        }
    }

    /**
     * Writes into arrays the test owns, so one listener class can report the banner view and
     * whether a close came.
     */
    private static class Banner implements AdManager.ExpressAdListener {
        private final View[] view;
        private final boolean[] closed;

        Banner(View[] view, boolean[] closed) {
            this.view = view;
            this.closed = closed;
        }

        @Override
        public void onViewRendered(View v) {
            view[0] = v;
        }

        @Override
        public void onAdClose(boolean fromClick) {
            closed[0] = true;
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdShow() {
        }
    }
}
