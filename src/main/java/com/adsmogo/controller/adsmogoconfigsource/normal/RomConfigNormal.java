/*
 * Reads a stored configuration for the current appid, ad type and ccode through RomConfigStorage.
 * On a hit it attaches local data, adds the config to the center's list and writes it to the
 * shared static cache. On both hit and miss it then calls nextConfigSource synchronously, so later
 * sources run after any stored config is already in the list. Each early return on a missing
 * interface, center, list, weak reference or activity ends the refresh before the next source.
 */
package com.adsmogo.controller.adsmogoconfigsource.normal;

import android.app.Activity;

import com.adsmogo.adapters.RomConfigStorage;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

/**
 * 
 * 从本地ROM加载配置普通模式类
 * 
 * 
 */
public final class RomConfigNormal extends AdsMogoConfigSource {

	public RomConfigNormal(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新本地ROM中的配置，采用普通模式，不管当前本地rom中有没有配置都继续往下进行
	 */
	@Override
	public final void refreshConfig() {

		AdsMogoConfigData adsMogoConfigData;
		if (null == this.configInterface) {
			L.i("ad Tag", "AdsMogoConfigRomSourceNormal refreshConfig adsMogoConfigInterface is null");
			return;
		}
		AdsMogoConfigCenter configCenter = this.configInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("ad Tag", "configCenter is null");
			return;
		}
		if (null == configCenter.adsMogoConfigDataList) {
			L.i("ad Tag", "AdsMogoConfigRomSourceNormal refreshConfig adsMogoConfigDataList is null");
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
		// The int ad type is passed to storage as a string, for example 32 becomes "32"; the cache
		// key below concatenates the same three parts.
		adsMogoConfigData = RomConfigStorage.loadConfig(activity, appid,
				adType + "", ccode);
		// All handling below depends on a next source: with nextConfigSource null, the loaded
		// config is neither added to the list nor cached.
		if (null != this.nextConfigSource) {
			if (null == adsMogoConfigData) {
				L.i("ad Tag", "rom is null");
				this.nextConfigSource.refreshConfig();
			} else {
				L.i("ad Tag", "rom is no null");
				adsMogoConfigData.setLocalData(RomConfigStorage
						.loadLocalData(activity));
				configCenter.adsMogoConfigDataList.addConfig(adsMogoConfigData);
				AdsMogoConfigCenter.configCache.put(appid + adType
						+ ccode, adsMogoConfigData);
				this.nextConfigSource.refreshConfig();
			}

		}

	}
}
