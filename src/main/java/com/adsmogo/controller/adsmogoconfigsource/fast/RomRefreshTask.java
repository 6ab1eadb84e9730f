/*
 * Runnable that, when the scheduler runs it, asks the owning ROM source's next source to refresh.
 */
package com.adsmogo.controller.adsmogoconfigsource.fast;

import com.adsmogo.util.L;

/**
 * 从ROM加载配置后，调用下一个配置源刷新配置
 * 
 * 
 */
final class RomRefreshTask implements Runnable {

	private RomConfigFast romSource;

	/**
	 * 
	 * 刷新配置任务构造函数
	 * 
	 * @param callService
	 *            未使用
	 * @param time
	 *            配置文件的timeStamp，未使用
	 * @param romConfigFast
	 *            从ROM加载配置的数据源
	 */
	public RomRefreshTask(RomConfigFast callService,  String time, RomConfigFast romConfigFast) {
		this.romSource = romConfigFast;
	}

	/**
	 * 刷新配置任务run方法
	 */
	@Override
	public final void run() {
		L.i("ad Tag", "Runnable call service");
		// nextConfigSource is read when run executes, not at construction, so a link cleared or
		// changed in between is honored.
		if (this.romSource.nextConfigSource != null) {
			this.romSource.nextConfigSource.refreshConfig();
		}
	}
}
