/*
 * Static state shared by the plugins: a name-to-plugin map that keeps insertion order, and the
 * game activity stored by init.
 */
package com.jalnoren.bbmodule.system.jni;

import android.app.Activity;

import com.jalnoren.bbmodule.plugin.base.Plugin;

import java.util.LinkedHashMap;

/**
 * 插件注册表：插件按类名登记，游戏的Lua代码按名字找到插件
 */
public class PlatformSystem {
	public static LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	public static Activity activity;

	public static void init(Activity act) {
		activity = act;
	}
}
