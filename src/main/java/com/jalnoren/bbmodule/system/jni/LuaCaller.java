package com.jalnoren.bbmodule.system.jni;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Java调用Lua函数，ReflectLuaCallerUtil按方法名反射调用
 */
public class LuaCaller {
	/**
	 * Set this before the first call, or callLuaFunctionWithString throws NullPointerException.
	 */
	public static Activity activity;

	public static void callLuaFunction(Integer luaFunctionId) {
		// No value is sent as an empty string, not null.
		callLuaFunctionWithString(luaFunctionId, "");
	}

	/**
	 * The call is handed to the engine on the UI thread of the game activity.
	 */
	public static void callLuaFunctionWithString(final Integer luaFunctionId, final String value) {
		// Returns at once; the Lua function runs later on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
			}
		});
	}
}
