package com.jalnoren.bbmodule.utils.frameworkutils;

import com.jalnoren.bbmodule.utils.ReflectUtil;

/**
 * LuaCaller，反射类
 */
public class ReflectLuaCallerUtil {

    /**
     * Reached by name, so a renamed or moved LuaCaller shows up only as a logged failure at run
     * time.
     */
    private static final String CLASSNAME = "com.jalnoren.bbmodule.system.jni.LuaCaller";

    /**
     * Calls the Lua function with no value. A failure is logged and not rethrown.
     */
    public static void callLuaFunctionV_I(int luaFunctionId) {
        try {
            // The int is boxed to Integer, which matches callLuaFunction(Integer).
            ReflectUtil.invokeStaticMethod(CLASSNAME, "callLuaFunction", new Object[]{luaFunctionId});
        } catch (Exception e) {
            System.err.println("[LuaCaller] callLuaFunction reflect fail!");
            e.printStackTrace();
        }
    }

    /**
     * Calls the Lua function with a string value.
     */
    public static void callLuaFunctionV_IS(int luaFunctionId, String value) {
        try {
            // Matches callLuaFunctionWithString(Integer, String); a null value fails inside
            // argsClass and is only logged.
            ReflectUtil.invokeStaticMethod(CLASSNAME, "callLuaFunctionWithString", new Object[]{luaFunctionId, value});
        } catch (Exception e) {
            System.err.println("[LuaCaller] callLuaFunctionWithString reflect fail!");
            e.printStackTrace();
        }
    }
}
