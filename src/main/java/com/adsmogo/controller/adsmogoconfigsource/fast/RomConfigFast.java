/*
 * Reads a stored configuration for the current appid, ad type and ccode through RomConfigStorage.
 * When one exists, it publishes it to the config center's list and the shared static cache, then
 * queues a RomRefreshTask so the next source runs later on the scheduler. When storage has
 * nothing, it records that in AdsMogoUtil.hasRomConfig and calls the next source directly on the
 * calling thread. Each early return on a missing interface, center, list, weak reference or
 * activity ends the refresh without reaching the next source.
 */
package com.adsmogo.controller.adsmogoconfigsource.fast;

import android.app.Activity;

import com.adsmogo.adapters.RomConfigStorage;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoScheduler;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 从本地ROM加载配置快速模式类
 * 
 */
public final class RomConfigFast extends AdsMogoConfigSource {

	/**
	 * 计时器
	 */
	Timer timer = new Timer();
	/**
	 * Holds the task most recently handed to timer; each type-32 hit replaces it with a new
	 * SplashTimerTask.
	 */
	private TimerTask timerTask = null;

	public RomConfigFast(AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新本地ROM中的配置，采用快速模式，不管当前本地rom中有没有配置都继续往下进行
	 */
	@Override
	public final void refreshConfig() {
		AdsMogoConfigData adsMogoConfigData;
		if (null == this.configInterface) {
			L.i("ad Tag", "AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = this.configInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("ad Tag", "configCenter is null");
			return;
		}
		if (null == configCenter.adsMogoConfigDataList) {
			L.i("ad Tag", "AdsMogoConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}
		WeakReference<Activity> weakReference = this.configInterface
				.getActivityReference();
		if (null == weakReference) {
			L.e("ad Tag", "weakReference is null");
			return;
		}

		final Activity activity = weakReference.get();
		if (null == activity) {
			L.i("ad Tag", "AdsMogoConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		final String appid = configCenter.getAppid();
		final int adType = configCenter.getAdType();
		final String ccode = configCenter.getCcode();
		adsMogoConfigData = RomConfigStorage.loadConfig(activity, appid,
				adType + "", ccode);
		if (adsMogoConfigData == null) {
			L.i("ad Tag", "rom is null");
			AdsMogoUtil.hasRomConfig = false;
			if (null != this.nextConfigSource)
				this.nextConfigSource.refreshConfig();
		} else {
			// The flag is static and set on both branches, so it reflects whichever RomConfigFast
			// loaded most recently.
			AdsMogoUtil.hasRomConfig = true;
			// 32: 开屏广告类型
			if (configCenter.getAdType() == 32) {
				timerTask = new SplashTimerTask(this);
				// Runs once, 1000 ms later, on the Timer's own background thread rather than the
				// caller's.
				timer.schedule(timerTask, 1000L);
			}
			L.i("ad Tag", "rom not is null");
			adsMogoConfigData.setLocalData(RomConfigStorage
					.loadLocalData(activity));
			configCenter.adsMogoConfigDataList.addConfig(adsMogoConfigData);
			// Stored under the same concatenated key the RAM sources read, so a later RAM lookup
			// for the same appid, type and ccode finds this object.
			AdsMogoConfigCenter.configCache.put(appid + adType
					+ ccode, adsMogoConfigData);
			AdsMogoScheduler scheduler = this.configInterface.getScheduler();
			// The zero-delay schedule makes the next source run off this thread; with no scheduler
			// it is not called at all. The timestamp argument is null when the config has no
			// Extra.
			if (null != scheduler)
				scheduler
						.schedule(new RomRefreshTask(this, adsMogoConfigData.getExtra() == null ? null : adsMogoConfigData.getExtra().timestamp, this), 0L, TimeUnit.SECONDS);
		}

	}
}
