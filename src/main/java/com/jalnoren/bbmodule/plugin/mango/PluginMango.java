/*
 * Shows and removes one banner ad from the AdsMogo library on top of the host activity's content.
 * addAd looks up the ad id once, turns a position code into frame layout parameters with
 * getADLayoutParams, and builds the view on the UI thread. The view sits in a static field, so
 * removeAd can later detach whichever ad was added last. Both methods post their work with
 * runOnUiThread, because the view tree may only be changed from that thread.
 */
package com.jalnoren.bbmodule.plugin.mango;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.L;
import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;

public class PluginMango extends Plugin {
	private static String mogoAdId = "";
	/**
	 * Holds the most recently added ad view; removeAd reads it and sets it back to null once the
	 * view is detached.
	 */
	static AdsMogoLayout mogoad;

	public PluginMango() {
	}

	public PluginMango(FragmentActivity act) {
		super(act);

	}

	@Override
	public void load() {
		L.debug = false;
	}

	@Override
	public void unload() {
	}

	@Override
	public void pauseLogic() {
	}

	@Override
	public void resumeLogic() {
	}

	/**
	 * AdLayout is one of the ADLayout codes 1 to 6; any other value makes getADLayoutParams return
	 * null, and then no ad is added.
	 */
	public void addAd(final Integer AdLayout) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The id is fetched by name through ReflectFrameworkConstUtil only while the
				// cached value is null or empty, so later calls reuse the first result.
				if (mogoAdId == null || "".equals(mogoAdId)) {
					mogoAdId = ReflectFrameworkConstUtil.getStaticPropertyS_S("MANGO_ID");
				}
				LayoutParams adLayout = getADLayoutParams(AdLayout);
				// An unknown position code ends the call here, before any ad view is created.
				if (adLayout == null) {
					return;
				}
				mogoad = new AdsMogoLayout(activity, mogoAdId, 0);
				adLayout.width = LayoutParams.WRAP_CONTENT;
				adLayout.height = LayoutParams.WRAP_CONTENT;
				activity.addContentView(mogoad, adLayout);
				// Views added with addContentView stack in order, so the ad is raised above any
				// content added earlier.
				mogoad.bringToFront();
			}
		});
	}

	public void removeAd() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null check makes a second call, or a call before any addAd, do nothing.
				if (mogoad != null) {
					System.out.println("mogoId:" + mogoAdId + "remove");
					((ViewGroup) mogoad.getParent()).removeView(mogoad);
					mogoad = null;
				}
			}
		});
	}

	/**
	 * Maps a position code to gravity flags, for example 5 (BOTTOM_CENTER) to BOTTOM |
	 * CENTER_HORIZONTAL; returns null for any other code.
	 */
	public LayoutParams getADLayoutParams(Integer AdLayout) {
		LayoutParams adLayout = null;
		// The Integer argument is unboxed against the int field, so codes compare by value, not by
		// identity.
		if (AdLayout == ADLayout.TOP_LEFT) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (AdLayout == ADLayout.TOP_CENTER) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		} else if (AdLayout == ADLayout.TOP_RIGHT) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.TOP | Gravity.RIGHT;
		} else if (AdLayout == ADLayout.BOTTOM_LEFT) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (AdLayout == ADLayout.BOTTOM_CENTER) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		} else if (AdLayout == ADLayout.BOTTOM_RIGHT) {
			adLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		return adLayout;
	}

	/** 广告位置 */
	private static class ADLayout {
		/**
		 * Position codes taken by addAd: 1 to 3 are along the top edge and 4 to 6 along the bottom
		 * edge, each ordered left, center, right.
		 */
		public static int TOP_LEFT = 1;
		public static int TOP_CENTER = 2;
		public static int TOP_RIGHT = 3;
		public static int BOTTOM_LEFT = 4;
		public static int BOTTOM_CENTER = 5;
		public static int BOTTOM_RIGHT = 6;
	}
}
