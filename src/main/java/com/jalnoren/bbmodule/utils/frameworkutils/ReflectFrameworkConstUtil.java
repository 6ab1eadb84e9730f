/*
 * Reads static fields of the class named by CLASSNAME through ReflectUtil.getStaticProperty, and
 * publishes the field names it knows as string constants for callers to pass in. Each getter casts
 * the fetched value to one result type: boolean, long, String, String[] or String[][]. Any
 * exception from the lookup or the cast is caught, printed to standard error with the field name,
 * and replaced by the getter's default of false, 0 or null. A caller therefore cannot tell a
 * failed read from a field that really holds the default.
 */
package com.jalnoren.bbmodule.utils.frameworkutils;

import com.jalnoren.bbmodule.utils.ReflectUtil;

/**
 * Const，反射类
 */
public class ReflectFrameworkConstUtil {

    /**
     * Fully qualified name of the class whose static fields are read; every getter passes this
     * constant except getStaticPropertySs_S, which repeats the same literal.
     */
    private static final String CLASSNAME = "com.ralbetec.framework.constant.Const";
    /**
     * 游戏名称
     */
    public static final String FILEDNAME_GAMENAME = "GAMENAME";
    /**
     * 游戏序号
     */
    public static final String FILEDNAME_LUNCHGLAG = "LUNCHGLAG";
    /**
     * 国家
     */
    public static final String FILEDNAME_COUNTRY = "COUNTRY";
    /**
     * 语言
     */
    public static final String FILEDNAME_LANGUAGE = "LANGUAGE";
    /**
     * 是否在创建PauseView
     */
    public static final String FILEDNAME_GAME_IS_ON_PAUSE = "GAME_IS_ON_PAUSE";

    /**
     * QH360_ID
     */
    public static final String FILEDNAME_360_ID = "QH_360_ID";
    /**
     * ADVIEW_ID
     */
    public static final String FILEDNAME_ADVIEW_ID = "ADVIEW_ID";
    /**
     * 横竖屏
     */
    public static final String FILEDNAME_SCREEN_PROTRAIT = "SCREEN_PROTRAIT";
    /**
     * 电视版设置
     */
    public static final String FILEDNAME_TV = "TV";
    /**
     * VERSION_NAME
     */
    public static final String FILEDNAME_VERSION_NAME = "VERSION_NAME";
    /**
     * VERSION_CODE
     */
    public static final String FILEDNAME_VERSION_CODE = "VERSION_CODE";

    /**
     * MANGO_ID
     */
    public static final String FILEDNAME_MANGO_ID = "MANGO_ID";
    /**
     * PUB_LANGUAGE_DEFAULT,开屏默认语言
     */
    public static final String FILEDNAME_PUB_LANGUAGE_DEFAULT = "PUB_LANGUAGE_DEFAULT";
    /**
     * PUB_LANGUAGE_ASSIGN,开屏语言选择
     */
    public static final String FILEDNAME_PUB_LANGUAGE_ASSIGN = "PUB_LANGUAGE_ASSIGN";
    /**
     * PUB_LANGUAGES,语言选择
     */
    public static final String FILEDNAME_PUB_LANGUAGES = "PUB_LANGUAGES";

    /**
     * PLUGIN_NAMES
     */
    public static final String FILEDNAME_PLUGIN_NAMES = "PLUGIN_NAMES";
    /**
     * ENABLE_TALKINGDATA
     */
    public static final String FILEDNAME_ENABLE_TALKINGDATA = "ENABLE_TALKINGDATA";
    /**
     * KEY_TALKINGDATA
     */
    public static final String FILEDNAME_KEY_TALKINGDATA = "KEY_TALKINGDATA";
    /**
     * TD_APP_ID
     */
    public static final String FILEDNAME_TD_APP_ID = "TD_APP_ID";
    /**
     * ENABLE_UMENG
     */
    public static final String FILEDNAME_ENABLE_UMENG = "ENABLE_UMENG";
    /**
     * KEY_UMENG
     */
    public static final String FILEDNAME_KEY_UMENG = "KEY_UMENG";
    /**
     * SHARE
     */
    public static final String FILEDNAME_SHARE_PLATFORMS_SET = "SHARE_PLATFORMS_SET";
    /**
     * TESTIN_ID
     */
    public static final String FILEDNAME_TESTIN_ID = "TESTIN_ID";

    /**
     * Returns the named field as a boolean, or false on failure; the cast unboxes the fetched
     * object, so a null value or a value of another type throws inside the try and also yields
     * false.
     */
    public static boolean getStaticPropertyB_S(String fieldName) {
        boolean result = false;
        try {
            result = (boolean)ReflectUtil.getStaticProperty(CLASSNAME, fieldName);
        } catch (Exception e) {
            System.err.println("[Const] " + fieldName + " reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the named field as a long, or 0 on failure; casting a boxed value to long accepts
     * only a Long, so a field holding an Integer fails the cast and gives 0.
     */
    public static long getStaticPropertyL_S(String fieldName) {
        long result = 0;
        try {
            result = (long)ReflectUtil.getStaticProperty(CLASSNAME, fieldName);
        } catch (Exception e) {
            System.err.println("[Const] " + fieldName + " reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the named field as a String, or null on failure; a field that holds null gives the
     * same result as a failed read.
     */
    public static String getStaticPropertyS_S(String fieldName) {
        String result = null;
        try {
            result = (String)ReflectUtil.getStaticProperty(CLASSNAME, fieldName);
        } catch (Exception e) {
            System.err.println("[Const] " + fieldName + " reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the named field as a String array, or null when the read or the cast fails.
     */
    public static String[] getStaticPropertySs_S(String fieldName) {
        String[] result = null;
        try {
            result = (String[])ReflectUtil.getStaticProperty("com.ralbetec.framework.constant.Const", fieldName);
        } catch (Exception e) {
            System.err.println("[Const] " + fieldName + " reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the named field as a two-dimensional String array, or null when the read or the cast
     * fails.
     */
    public static String[][] getStaticPropertySss_S(String fieldName) {
        String[][] result = null;
        try {
            result = (String[][])ReflectUtil.getStaticProperty(CLASSNAME, fieldName);
        } catch (Exception e) {
            System.err.println("[Const] " + fieldName + " reflect fail!");
            e.printStackTrace();
        }
        return result;
    }

}
