/*
 * The class name becomes the log tag and the parameter map prints in braces, so a failure logs a
 * line such as playSound({soundName=x}) fail!
 */
package com.jalnoren.bbmodule.utils;

import android.util.Log;

import java.util.Map;

/**
 * 报告插件方法的错误：类名、方法名和调用参数
 */
public class MessageUtil {
	public static void error(String className, String methodName, Map<String, String> params) {
		Log.e(className, methodName + "(" + params + ") fail!");
	}
}
