/*
 * Resolves a resource id at run time from its name and type, searching only this app's package.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;

/**
 * 按名字查找本应用的资源id，名字不存在时返回0
 */
public class BBResources {
	public static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
