/*
 * Stand-in for the AdsMogo ad SDK's banner (stubs/, see README): a plain bar that shows where the
 * banner sits and which ad id it was given; it fetches no ads.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdsMogoLayout extends TextView {
    public final String adId;

    public AdsMogoLayout(Activity activity, String adId, int type) {
        super(activity);
        this.adId = adId;
        setText("AD " + adId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setPadding(60, 12, 60, 12);
    }
}
