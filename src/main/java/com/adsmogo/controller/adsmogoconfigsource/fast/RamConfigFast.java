/*
 * Looks up a configuration in the static AdsMogoConfigCenter.configCache under one string key
 * built from appid, ad type and ccode, and adds it to the config center's list. A miss passes the
 * refresh on to nextConfigSource. A hit sets nextConfigSource to null when the list exists, so
 * this instance no longer reaches the next source on later refreshes either.
 */
package com.adsmogo.controller.adsmogoconfigsource.fast;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.L;

/**
 * 
 * 从内存加载配置快速模式类
 * 
 */
public final class RamConfigFast extends AdsMogoConfigSource {

	public RamConfigFast(AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新内存中的配置，采用快速模式，内存中有配置时不再继续往下进行
	 */
	@Override
	public final void refreshConfig() {
		AdsMogoConfigData recoverConfig;
		if (null == this.configInterface) {
			L.i("ad Tag", "AdsMogoConfigRamSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		AdsMogoConfigCenter configCenter = this.configInterface
				.getAdsMogoConfigCenter();
		if (null == configCenter) {
			L.e("ad Tag", "configCenter is null");
			return;
		}

		// The size check skips building the key when nothing is cached. The key is plain string
		// concatenation, so appid "a1", adType 32 and ccode "cn" give "a132cn".
		if (AdsMogoConfigCenter.configCache.size() > 0) {
			L.i("ad Tag", "ram" + "Config size > 0");
			final String appid = configCenter.getAppid();
			final int adType = configCenter.getAdType();
			final String ccode = configCenter.getCcode();
			recoverConfig = (AdsMogoConfigData) AdsMogoConfigCenter.configCache
					.get(appid + adType + ccode);
		} else {
			recoverConfig = null;
		}

		if (recoverConfig == null) {
			L.i("ad Tag", "ram is null");
			if (null != this.nextConfigSource)
				this.nextConfigSource.refreshConfig();
		} else {
			L.i("ad Tag", "ram is not null");
			// A hit with no list stores nothing, keeps the link, and still does not call the next
			// source on this call.
			if (null != configCenter.adsMogoConfigDataList) {
				configCenter.adsMogoConfigDataList.addConfig(recoverConfig);
				this.nextConfigSource = null;
			}
		}
	}
}
