/*
 * Looks up a configuration in the static AdsMogoConfigCenter.configCache under the appid, ad type
 * and ccode key and adds it to the config center's list. Only a miss passes the refresh on to
 * nextConfigSource. Unlike the fast RAM source, a hit leaves the link in place for later
 * refreshes.
 */
package com.adsmogo.controller.adsmogoconfigsource.normal;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

/**
 * 
 * 从内存加载配置普通模式类
 * 
 * 
 */
public final class RamConfigNormal extends AdsMogoConfigSource {

	public RamConfigNormal(AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新内存中的配置，采用普通模式，当前内存中没有配置这继续往下进行
	 */
	@Override
	public final void refreshConfig() {
		if (null == this.configInterface) {
			L.i("ad Tag", "AdsMogoConfigRamSourceNormal refreshConfig adsMogoLayout is null");
			return;
		}

		final AdsMogoConfigCenter configCenter = this.configInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("ad Tag", "configCenter is null");
			return;
		}
		AdsMogoConfigData recoverConfig;
		// Skips building the key when the cache is empty. The key is string concatenation, so
		// appid "a1", adType 2 and ccode "cn" give "a12cn".
		if (AdsMogoConfigCenter.configCache.size() > 0) {
			final String appid = configCenter.getAppid();
			final int adType = configCenter.getAdType();
			final String ccode = configCenter.getCcode();
			recoverConfig = (AdsMogoConfigData) AdsMogoConfigCenter.configCache
					.get(appid + adType + ccode);
		} else {
			recoverConfig = null;
		}

		if (null == recoverConfig) {
			L.i("ad Tag", "ram is null");
			if (null != this.nextConfigSource) {
				this.nextConfigSource.refreshConfig();
			}
			return;
		} else {
			L.i("ad Tag", "ram is no null");
			// A hit with no list stores nothing and still does not call the next source.
			if (null != configCenter.adsMogoConfigDataList) {
				configCenter.adsMogoConfigDataList.addConfig(recoverConfig);
			}
		}
	}
}
