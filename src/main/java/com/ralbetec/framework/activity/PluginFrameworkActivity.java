/*
 * Drives the plugins kept in the static PlatformSystem.plugins map, keyed by each plugin's class
 * name. onCreate calls load on each registered plugin before the parent onCreate, and finish calls
 * unload on each before the parent finish. The map is a LinkedHashMap, so both run in registration
 * order. The add, remove and lookup helpers edit that same static map.
 */
package com.ralbetec.framework.activity;

import android.os.Bundle;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * @ClassName: PluginFrameworkActivity
 * @Description: 支持插件的activity基类
 */
public class PluginFrameworkActivity extends FrameworkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!PlatformSystem.plugins.isEmpty()) {
            Set<String> pluginsName = PlatformSystem.plugins.keySet();
            for (String name : pluginsName) {
                Plugin plugin = PlatformSystem.plugins.get(name);
                plugin.load();
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        if (!PlatformSystem.plugins.isEmpty()) {
            Set<String> pluginsName = PlatformSystem.plugins.keySet();
            for (String name : pluginsName) {
                Plugin plugin = PlatformSystem.plugins.get(name);
                plugin.unload();
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void addPlugin(Plugin e) {
        // Keying by class name means a second instance of the same class replaces the first.
        PlatformSystem.plugins.put(e.getClass().getName(), e);
    }

    protected void removePlugin(Plugin e) {
        if (PlatformSystem.plugins.size() > 0) {
            String p_name = e.getClass().getName();
            Set<String> pluginsName = PlatformSystem.plugins.keySet();
            for (String name : pluginsName) {
                if (name.equals(p_name)) {
                    PlatformSystem.plugins.remove(name);
                    // Leaving the loop right after removing stops the key-set iterator from
                    // continuing over a changed map, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    protected void removePluginByName(String pluginName) {
        if (!PlatformSystem.plugins.isEmpty() && PlatformSystem.plugins.keySet().contains(pluginName)) {
            PlatformSystem.plugins.remove(pluginName);
        }
    }

    public Plugin getPlugin(String name) {
        if (!PlatformSystem.plugins.isEmpty()) {
            return PlatformSystem.plugins.get(name);
        } else
            return null;
    }

    public LinkedHashMap<String, Plugin> getPlugins() {
        // Returns the shared map itself, so a caller's edits change the registry directly.
        return PlatformSystem.plugins;
    }
}
