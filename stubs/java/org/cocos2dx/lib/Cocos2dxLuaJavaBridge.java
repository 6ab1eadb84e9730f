/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (stubs/, see README): no Lua runs here, so it
 * keeps, in order, what the engine received: each Lua call and each call the native stand-in
 * (stubs/jni/game.c) got.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records, returns 0; Cocos2d-x natively runs the Lua function.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        received.add("lua " + luaFunctionId + " " + value);
        return 0;
    }

    /** Called from the native stand-in. */
    static void onNativeCall(String call) {
        received.add(call);
    }
}
