/*
 * Holds three groups of ints: a design (base) width and height, the screen width and height, and
 * the game view's x, y, width and height. Each setter fills one whole group, and only base width
 * and screen height can be read back.
 */
package com.jalnoren.bbmodule.plugin.base;

/**
 * 插件用到的分辨率：设计分辨率、屏幕分辨率和游戏视图位置
 */
public class PluginPo {
	private int base_width;
	private int base_height;
	private int screen_width;
	private int screen_height;
	private int game_x;
	private int game_y;
	private int game_width;
	private int game_height;

	public void setBaseResolution(int baseWidth, int baseHeight) {
		this.base_width = baseWidth;
		this.base_height = baseHeight;
	}

	public void setScreenResolution(int screenWidth, int screenHeight) {
		this.screen_width = screenWidth;
		this.screen_height = screenHeight;
	}

	public void setGameResolution(int rX, int rY, int rW, int rH) {
		this.game_x = rX;
		this.game_y = rY;
		this.game_width = rW;
		this.game_height = rH;
	}

	public int getBase_width() {
		return base_width;
	}

	public int getScreen_height() {
		return screen_height;
	}
}
