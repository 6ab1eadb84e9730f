/*
 * Checks the banner plugin and MangoAd by counting AdsMogoLayout views that sit directly in an
 * activity's content frame. Position codes 1 to 6 map to top-left, top-centre, top-right,
 * bottom-left, bottom-centre and bottom-right, each with wrap-content width. Code 7 gives no
 * layout params and adds nothing. The last two tests open WebActivity through
 * PluginWebView.openLink, check that its banner follows the page, and check that main takes
 * banners again once the page is destroyed.
 */
package com.jalnoren.bbmodule.plugin.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.jalnoren.bbmodule.plugin.webview.PluginWebView;
import com.jalnoren.bbmodule.plugin.webview.activity.WebActivity;
import com.jalnoren.bbmodule.plugin.webview.ad.MangoAd;
import com.ralbetec.framework.constant.Const;
import com.ralbetec.jalnoren.angie.GameTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MangoTest extends GameTestBase {

    /**
     * Only direct children of android.R.id.content are counted, so a banner nested deeper would
     * not be found.
     */
    private static List<AdsMogoLayout> banners(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdsMogoLayout> banners = new ArrayList<AdsMogoLayout>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdsMogoLayout) {
                banners.add((AdsMogoLayout) child);
            }
        }
        return banners;
    }

    @Test
    public void bannerSitsAtEachOfTheSixPositionsAndIsRemoved() throws Exception {
        startMain();
        PluginMango mango = plugin(PluginMango.class);
        // Expected gravity for codes 1 to 6, indexed by code minus one: code 5 reads index 4,
        // bottom centre.
        int[] gravities = {
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};
        for (int position = 1; position <= 6; position++) {
            call(mango, "addAd", position);
            List<AdsMogoLayout> shown = banners(main);
            assertEquals(1, shown.size());
            assertEquals(Const.MANGO_ID, shown.get(0).adId);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shown.get(0).getLayoutParams();
            assertEquals(gravities[position - 1], params.gravity);
            assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.width);
            // Removing after each code checks that every position can be taken down and keeps
            // banners from piling up across iterations.
            call(mango, "removeAd");
            assertEquals(0, banners(main).size());
        }
    }

    @Test
    public void aCodeOutsideOneToSixAddsNothingAndLeavesTheBannerRemovable() throws Exception {
        startMain();
        PluginMango mango = plugin(PluginMango.class);
        assertNull(call(mango, "getADLayoutParams", 7));
        call(mango, "addAd", 3);
        // A bad code after a good one leaves the first banner in place, and it can still be
        // removed.
        call(mango, "addAd", 7);
        assertEquals(1, banners(main).size());
        call(mango, "removeAd");
        assertEquals(0, banners(main).size());
    }

    @Test
    public void mangoAdReachesThePluginOnceItHasThePluginMap() throws Exception {
        startMain();
        // With MangoAd.plugins cleared, addAd shows no banner even after idle().
        MangoAd.plugins = null;
        MangoAd.activity = main;
        MangoAd.addAd(MangoAd.ADLayout.TOP_LEFT);
        idle();
        assertEquals(0, banners(main).size());

        // Once a page is opened, its own bottom banner appears, so MangoAd reaches the plugin
        // again.
        call(plugin(PluginWebView.class), "openLink", "http://example.com/", true);
        // Robolectric does not launch the next activity itself, so the intent started from main is
        // taken and the page is built from it.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        assertEquals(1, banners(web.get()).size());
        // getADLayoutParams can be called statically and maps TOP_RIGHT to top-right gravity.
        assertEquals(Gravity.TOP | Gravity.RIGHT, MangoAd.getADLayoutParams(MangoAd.ADLayout.TOP_RIGHT).gravity);
        MangoAd.removeAd();
        idle();
        assertEquals(0, banners(web.get()).size());
        web.pause().stop().destroy();
    }

    @Test
    public void afterAPageClosesTheGameBannerShowsInMainAgain() throws Exception {
        startMain();
        call(plugin(PluginWebView.class), "openLink", "http://127.0.0.1/news.html", true);
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        AdsMogoLayout pageBanner = banners(web.get()).get(0);
        // Destroying the page detaches its banner, as the null parent shows, and onDestroy points
        // MangoAd back at the game activity.
        web.pause().stop().destroy();
        idle();
        assertNull(pageBanner.getParent());

        PluginMango mango = plugin(PluginMango.class);
        // A banner added afterwards lands in main, not in the destroyed page.
        call(mango, "addAd", 3);
        assertEquals(1, banners(main).size());
        call(mango, "removeAd");
        assertEquals(0, banners(main).size());
    }
}
