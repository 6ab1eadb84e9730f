/*
 * Keeps shared static state for the module: two screen-state codes and mutable flags that other
 * code reads and writes directly, with ACTION_SCREEN_STATE starting as ACTION_SCREEN_ON,
 * isFirstRun starting true and every other flag starting false.
 */
package com.jalnoren.bbmodule.utils.constant;

/**
 * 第三方框架相关参数
 */
public class BBUtilsConst {
    /**
     * [O]已关闭
     */
    public static final int ACTION_SCREEN_OFF = 0x000000;
    /**
     * [O]已激活
     */
    public static final int ACTION_SCREEN_ON = 0x000001;
    /**
     * [O]当前所处状态
     */
    public static int  ACTION_SCREEN_STATE = ACTION_SCREEN_ON;
    /**
     * 接收到开始打电话
     */
    public static boolean isReceivePhone = false;

    /**
     * 避免重复弹出"返回本应用" -- 电话
     */
    public static boolean isBackFromPhoneDialog = false;

    /**
     * [O]是否正在显示退出对话框
     */
    public static boolean isShowingExitDialog = false;

    /**
     * [O]是否处于挂起状态(避免重复弹出"返回本应用")
     */
    public static boolean isBackFromExitDialog = false;

    public static boolean isFirstRun = true; // 是否第一次运行
}
