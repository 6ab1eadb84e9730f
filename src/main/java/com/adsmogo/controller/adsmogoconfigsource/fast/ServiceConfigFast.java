/*
 * Requests a configuration from the server through ConfigCallService, sending the timestamp of the
 * config already in the center's list. On success it attaches local data, stores the result in the
 * shared static cache and puts it into the list. Type 32 always sends "0" as the timestamp and,
 * when AdsMogoUtil.splashConfigFromService is set and the list is non-empty, replaces the entry
 * instead of adding one. A request that returns null falls through to nextConfigSource only if the
 * list is still empty.
 */
package com.adsmogo.controller.adsmogoconfigsource.fast;

import android.app.Activity;

import com.adsmogo.adapters.RomConfigStorage;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.ConfigCallService;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.L;

/**
 * 
 * 从服务器加载配置快速模式类
 * 
 */
public final class ServiceConfigFast extends AdsMogoConfigSource {

	public ServiceConfigFast(AdsMogoConfigInterface adsMogoConfigInterface) {
		super(adsMogoConfigInterface);
	}

	/**
	 * 刷新从服务器获取的配置，采用快速模式，获取失败且当前list中没有配置时继续往下进行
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
			// Stays empty when the list holds nothing or the config from getConfig(false) has no
			// Extra; otherwise that Extra's timestamp is sent as it is.
			String cacheConfigTimeStamp = "";
			if (configCenter.adsMogoConfigDataList.size() > 0) {
				AdsMogoConfigData cacheConfig = configCenter.adsMogoConfigDataList
						.getConfig(false);
				Extra extra = cacheConfig.getExtra();
				if (extra != null)
					cacheConfigTimeStamp = extra.timestamp;
			}

			// 32: 开屏广告类型
			if(configCenter.getAdType()== 32){
				// Overrides whatever timestamp was found above, so type-32 requests never carry
				// the cached config's timestamp.
				cacheConfigTimeStamp = "0";
			}
			L.i("ad Tag", "Config timeStamp is :"+cacheConfigTimeStamp);
			ConfigCallService callService = new ConfigCallService(this.configInterface, cacheConfigTimeStamp);
			// The result is used directly, so this method waits for requestConfig to return; null
			// is treated as a failed request.
			AdsMogoConfigData configData = callService.requestConfig();
			if (null != configData) {
				L.i("ad Tag", "AdsMogoConfigCallService configData is not null");
				final String appid = configCenter.getAppid();
				final int adType = configCenter.getAdType();
				final String ccode = configCenter.getCcode();
				AdsMogoConfigData adsMogoConfigData = configData;
				adsMogoConfigData.setLocalData(RomConfigStorage.loadLocalData((Activity) this.configInterface
						.getActivityReference().get()));
				AdsMogoConfigCenter.configCache.put(appid + adType
						+ ccode, adsMogoConfigData);
				
				
				
				// updateConfig is used only for type 32 with the flag set and a non-empty list;
				// every other success goes through addConfig.
				if (configCenter.getAdType() == 32 && AdsMogoUtil.splashConfigFromService) {
					if(configCenter.adsMogoConfigDataList.size() != 0){
						L.d("ad Tag", "splash getinfo the service");
						configCenter.adsMogoConfigDataList
							.updateConfig(configData);
					}else{
						L.d("ad Tag", "splash getinfo the rom");
						configCenter.adsMogoConfigDataList
						.addConfig(adsMogoConfigData);
					}
				} else {
					L.d("ad Tag", "splash getinfo the rom");
					configCenter.adsMogoConfigDataList
							.addConfig(adsMogoConfigData);
				}
			} else {
				L.i("ad Tag", "AdsMogoConfigCallService configData is null");
				// When the list already holds a config, a failed request keeps it and the chain
				// stops here.
				if (configCenter.adsMogoConfigDataList.size() <= 0) {
					this.nextConfigSource.refreshConfig();
				}
			}

		}

	}
}
