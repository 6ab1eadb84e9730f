package com.ralbetec.jalnoren.angie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts Main as the program does, on a 1280x720 landscape screen, and leaves it paused and
 * destroyed after each test, so Main's static pause/resume locks start every test the same way.
 * Every test shares this configuration: the native library loads into one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class GameTestBase {
    protected ActivityController<Main> controller;
    protected Main main;

    /**
     * Stub lists are static and the sandbox is shared, so without clearing each test would see
     * entries from earlier tests.
     */
    @Before
    public void clearEngineAndAgents() {
        Cocos2dxLuaJavaBridge.received.clear();
        MobclickAgent.received.clear();
        TCAgent.received.clear();
    }

    @After
    public void closeMain() {
        if (controller != null) {
            // Tests that destroy Main themselves set controller to null so this is skipped.
            controller.pause().stop().destroy();
        }
    }

    protected Main startMain() {
        // setup() runs create through resume and makes the window visible, so views are measured
        // when a test reads sizes.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        return main;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Plugin> T plugin(Class<T> type) {
        // Plugins are keyed by class name; null if that plugin did not load.
        return (T) PlatformSystem.plugins.get(type.getName());
    }

    /** Calls a plugin method by name with boxed arguments, as the Lua bridge does. */
    protected Object call(Plugin plugin, String method, Object... args) throws Exception {
        Object result = ReflectUtil.invokeMethod(plugin, method, args);
        // Runs work the plugin posted to the main looper before the caller asserts.
        idle();
        return result;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given type in the tree below view. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself first; null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
