/*
 * Static bridge that forwards ad requests by reflection to whatever plugin is stored under the
 * PluginMango class-name key in the shared plugin map. Before each call it gives that plugin the
 * stored activity and the map itself. When the map is null or the key is absent the calls do
 * nothing, and any exception is printed, not thrown, so callers never see a failure.
 */
package com.jalnoren.bbmodule.plugin.webview.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.ReflectUtil;

import java.util.Map;

public class MangoAd {

    /**
     * Filled by PluginWebView.openLink before it starts WebActivity; until then it is null, every
     * method here does nothing and getADLayoutParams returns null.
     */
    public static Map<String, Plugin> plugins;

    /**
     * Handed to the plugin on every call; nothing in this class assigns it, so it stays null
     * unless set from outside.
     */
    public static Activity activity;

    /**
     * Position codes for the layout argument of addAd and getADLayoutParams, numbered 1 to 6 from
     * top left to bottom right.
     */
    public static class ADLayout {
        public static int TOP_LEFT     = 1;
        public static int TOP_CENTER   = 2;
        public static int TOP_RIGHT    = 3;
        public static int BOTTOM_LEFT  = 4;
        public static int BOTTOM_CENTER= 5;
        public static int BOTTOM_RIGHT = 6;
    }

    public static void addAd(int layout) {
        if (plugins != null) {
            try {
                Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.mango.PluginMango");
                if (plugin != null) {
                    try {
                        plugin.setActivity(activity);
                        plugin.setPlugins(plugins);
                        ReflectUtil.invokeMethod(plugin, "addAd", new Object[]{layout});
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("[PluginAdview]addAd() fail!");
                    }
                }
            } catch (Exception e) {
                System.err.println("[Third Login] instance class fail!");
                e.printStackTrace();
            }
        }
    }

    public static void removeAd() {
        if (plugins != null) {
            try {
                Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.mango.PluginMango");
                if (plugin != null) {
                    try {
                        plugin.setActivity(activity);
                        plugin.setPlugins(plugins);
                        ReflectUtil.invokeMethod(plugin, "removeAd",new Object[] { });
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("[PluginAdview]removeAd() fail!");
                    }
                }
            } catch (Exception e) {
                System.err.println("[Third Login] instance class fail!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the map or plugin is missing or the reflective call fails; the result is
     * cast, so a value of another type is caught and printed as a failure.
     */
    public static FrameLayout.LayoutParams getADLayoutParams(int layout) {
        FrameLayout.LayoutParams params = null;
        if (plugins != null) {
            try {
                Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.mango.PluginMango");
                if (plugin != null) {
                    try {
                        plugin.setActivity(activity);
                        plugin.setPlugins(plugins);
                        params = (FrameLayout.LayoutParams) ReflectUtil.invokeMethod(plugin, "getADLayoutParams", new Object[]{layout});
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("[PluginAdview]getADLayoutParams() fail!");
                    }
                }
            } catch (Exception e) {
                System.err.println("[Third Login] instance class fail!");
                e.printStackTrace();
            }
        }
        return params;
    }

}
