/*
 * Requests a configuration from the server through ConfigCallService, sending the timestamp of the
 * config already in the center's list. On success it attaches local data, stores the result in the
 * shared static cache and updates the list with it. When the request returns null, the refresh
 * passes to nextConfigSource only if the list is still empty, so an existing config is kept.
 */
package com.adsmogo.controller.adsmogoconfigsource.normal;

import android.app.Activity;

import com.adsmogo.adapters.RomConfigStorage;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.ConfigCallService;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.L;

/**
 * 从服务器加载配置普通模式类
 * 
 * 
 */
public final class ServiceConfigNormal extends AdsMogoConfigSource {

	public ServiceConfigNormal(
			AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新从服务器获取的配置，采用普通模式，获取失败且当前list中没有配置时继续往下进行
	 */
	@Override
	public final void refreshConfig() {
		if (null == this.configInterface) {
			L.i("ad Tag", "AdsMogoConfigServiceSource refreshConfig adsMogoConfigInterface is null");
			return;
		} else {

			final AdsMogoConfigCenter configCenter = this.configInterface
					.getAdsMogoConfigCenter();
			if (null == configCenter) {
				L.e("ad Tag", "configCenter is null");
				return;
			}
			if (null == configCenter.adsMogoConfigDataList) {
				L.i("ad Tag", "AdsMogoConfigServiceSource refreshConfig configList is null");
				return;
			}
			// Stays empty when the list holds nothing or the config returned by getConfig(false)
			// has no Extra.
			String cacheConfigTimeStamp = "";
			if (configCenter.adsMogoConfigDataList.size() > 0) {
				AdsMogoConfigData cacheConfig = configCenter.adsMogoConfigDataList
						.getConfig(false);
				Extra extra = cacheConfig.getExtra();
				if (extra != null)
					cacheConfigTimeStamp = extra.timestamp;
			}
			L.i("ad Tag", "Config timeStamp is :"+cacheConfigTimeStamp);
			ConfigCallService callService = new ConfigCallService(this.configInterface, cacheConfigTimeStamp);
			AdsMogoConfigData configData = callService.requestConfig();
			if (null != configData) {
				L.i("ad Tag", "AdsMogoConfigCallService configData is not null");
				final String appid = configCenter.getAppid();
				final int adType = configCenter.getAdType();
				final String ccode = configCenter.getCcode();
				AdsMogoConfigData adsMogoConfigData = configData;
				// Local data is attached before caching, so the cache and the list receive the
				// same object with local data already set.
				adsMogoConfigData.setLocalData(RomConfigStorage.loadLocalData((Activity) this.configInterface
						.getActivityReference().get()));
				AdsMogoConfigCenter.configCache.put(appid + adType
						+ ccode, adsMogoConfigData);
				// Unlike the fast service source, every success goes through updateConfig, type 32
				// included, and the timestamp is never forced to "0".
				configCenter.adsMogoConfigDataList
						.updateConfig(configData);

			} else {
				L.i("ad Tag", "AdsMogoConfigCallService configData is null");
				if (configCenter.adsMogoConfigDataList
						.size() <= 0) {
					this.nextConfigSource.refreshConfig();
				}
			}

		}

	}
}
