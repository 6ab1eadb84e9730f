/*
 * Process-wide settings for the game framework, held in public static fields: the ordered plugin
 * class list, launch and display flags, analytics switches and ids, and the game layout. init
 * reads the activity's current orientation into SCREEN_PROTRAIT, and the flag stays false until it
 * runs.
 */
package com.ralbetec.framework.constant;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * 游戏框架参数。ReflectFrameworkConstUtil reads the fields below by name, so they keep these names.
 */
public class Const {
    /** 插件列表，按顺序加载 */
    public static String[] PLUGIN_NAMES = {
            "com.jalnoren.bbmodule.plugin.box.PluginBox",
            "com.jalnoren.bbmodule.plugin.sound.PluginSound",
            "com.jalnoren.bbmodule.plugin.mango.PluginMango",
            "com.jalnoren.bbmodule.plugin.talkingdata.PluginTalkingData",
            "com.jalnoren.bbmodule.plugin.umeng.PluginUmeng",
            "com.jalnoren.bbmodule.plugin.videoview.PluginVideoView",
            "com.jalnoren.bbmodule.plugin.videoview.PluginVideoView777",
            "com.jalnoren.bbmodule.plugin.webview.PluginWebView"};

    /** 是否由其他应用启动 */
    public static boolean LUNCHGLAG = false;
    /** SharedPreferences中暂停状态的键 */
    public static final String GAME_IS_ON_PAUSE = "GAME_IS_ON_PAUSE";
    /** 横竖屏 */
    public static boolean SCREEN_PROTRAIT = false;
    /** 电视版 */
    public static boolean TV = false;

    /**
     * Analytics switches. AnalyticsTest turns both off to check that no sessions are recorded,
     * then restores them.
     */
    public static boolean ENABLE_TALKINGDATA = true;
    public static boolean ENABLE_UMENG = true;
    /**
     * MangoTest expects each banner's adId to equal MANGO_ID, and AnalyticsTest expects TCAgent's
     * appId to equal TD_APP_ID.
     */
    public static String TD_APP_ID = "angie";
    public static String MANGO_ID = "angie";

    /** 游戏布局，由FrameworkActivity.init()算出 */
    public static int BASE_WIDTH;
    public static int BASE_HEIGHT;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Offset of the game view within the screen, read together with GAMEVIEW_WIDTH and
     * GAMEVIEW_HEIGHT.
     */
    public static int GAMEVIEW_LEFT_MARGIN;
    public static int GAMEVIEW_TOP_MARGIN;
    public static int GAMEVIEW_WIDTH;
    public static int GAMEVIEW_HEIGHT;

    /**
     * The screen's orientation decides portrait or landscape before the layout is built.
     */
    public static void init(Activity activity) {
        // Only ORIENTATION_PORTRAIT gives true, so a square or undefined orientation counts as
        // landscape.
        SCREEN_PROTRAIT = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
