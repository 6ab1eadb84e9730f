/*
 * Forwards the interstitial plugin calls to the InterstitialManager singleton. initInterstitialAd
 * configures it and starts a load, getInterList reads its list back, and showNative asks it to
 * show an ad only while NetUtil reports an active network.
 */
package com.jalnoren.plugin.interstitial;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugins.interfaces.IInterstitial;
import com.jalnoren.plugins.interfaces.IInterstitialTest;
import com.jalnoren.plugins.interfaces.INative;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;

import java.util.List;

/**
 * 描述：插屏添加
 */
public class PluginInterstitial extends BasePlugin implements INative, IInterstitialTest, IInterstitial {
    @Override
    public List<AdConfigItemBean> getInterList() {
        return InterstitialManager.getInstance().getInterList();
    }

    @Override
    public void initInterstitialAd(int adPos, List<AdConfigItemBean> platformConfigList, boolean preload) {
        // The config list, preload flag and position are all set after init and before loadAd
        // starts the load.
        InterstitialManager.getInstance().init();
        InterstitialManager.getInstance().setConfigList(platformConfigList);
        InterstitialManager.getInstance().setPreload(preload);
        InterstitialManager.getInstance().setAdPos(adPos);
        InterstitialManager.getInstance().loadAd();
    }

    @Override
    public boolean showNative() {
        if (NetUtil.isNetActive()) {
            LogUtil.t("Interstitial showNative");
            InterstitialManager.getInstance().showAd();
            return true;
        }
        return false;
    }

}
