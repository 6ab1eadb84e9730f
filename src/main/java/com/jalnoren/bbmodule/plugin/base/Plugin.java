/*
 * Abstract base for plugins that a host activity drives: subclasses must implement load and
 * unload, and may override the empty lifecycle hooks and onActivityResult. Each constructor
 * creates a PluginPo, so the resolution setters can always forward to it. The activity and the map
 * of sibling plugins are only stored here for subclasses to use.
 */
package com.jalnoren.bbmodule.plugin.base;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 基础插件，可扩展
 * 
 */
public abstract class Plugin {
	protected Activity activity;
	protected Map<String, Plugin> plugins;
	protected PluginPo pluginPo;
	
	/**
	 * Leaves activity null until setActivity is called.
	 */
	public Plugin() {
		pluginPo = new PluginPo();
	}
	
	public Plugin(Activity activity) {
		setActivity(activity);
		pluginPo = new PluginPo();
	}
	
	/**
	 * 插件Load | Unload活动区
	 */
	public abstract void load();

	public abstract void unload();
	
	
	/**
	 * 插件activity生命周期
	 */
	public void resumeLogic() {}
	
	public void pauseLogic() {}
	
	public void stopLogic() {}
	
	public void destoryLogic() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * 设置插件activity
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 设置设计分辨率
	 * 
	 * @param baseWidth
	 * @param baseHeight
	 */
	public void setBaseResolution(int baseWidth,int baseHeight) {
		pluginPo.setBaseResolution(baseWidth, baseHeight);
	}

	/**
	 * 设置分辨率
	 * 
	 * @param screenWidth  手机屏幕宽度
	 * @param screenHeight 手机屏幕高度
	 */
	public void setScreenResolution(int screenWidth,int screenHeight) {
		pluginPo.setScreenResolution(screenWidth, screenHeight);
	}
	
	public void setGameResolution(int rX,int rY,int rW,int rH) {
		pluginPo.setGameResolution(rX, rY, rW, rH);
	}
	
	/**
	 * Stores the caller's map by reference, so later changes to that map are visible to this
	 * plugin.
	 */
	public void setPlugins(Map<String, Plugin> plugins) {
		this.plugins = plugins;
	}
	
}
