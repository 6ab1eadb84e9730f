/*
 * Adapts a shared interstitial manager singleton to the IInterstitial plugin interface. init stops
 * early when the network is inactive or the format is not "2", and sends each reason to both
 * sendUmAdKey and loadFailure. Otherwise it passes the callback to the manager's load. isLoaded
 * and show delegate to the same instance, so adUnitId is ignored.
 */
package com.jalnoren.plugin.babybusinterstitial

import android.text.TextUtils
import com.jalnoren.base.BasePlugin
import com.jalnoren.interfaces.IInterstitial
import com.jalnoren.interfaces.IInterstitialCallback
import com.jalnoren.plugin.babybusinterstitial.manager.JalnorenInterstitialManager
import com.jalnoren.utils.NetUtil

class PluginJalnorenInterstitial : BasePlugin(), IInterstitial {

    /**
     * Returns true for any ids, so this plugin always passes the id check.
     */
    override fun check(appId: String, adUnit: String): Boolean {
        // 不校验 id，直接返回true
        return true
    }

    override fun init(
        callback: IInterstitialCallback?,
        adFormat: String?,
        appId: String?,
        adUnitId: String?
    ) {
        // 无网络没法使用
        if (!NetUtil.isNetActive()) {
            callback?.sendUmAdKey("JalnorenInterstitial", "无网络")
            callback?.loadFailure("JalnorenInterstitial", "无网络")
            return
        }
        // 不属于本广告管辖范围
        if (!TextUtils.equals("2", adFormat)) {
            callback?.sendUmAdKey("JalnorenInterstitial", "无对应广告类型:$adFormat")
            callback?.loadFailure("JalnorenInterstitial", "无对应广告类型:$adFormat")
            return
        }
        // 预加载
        JalnorenInterstitialManager.instance.load(callback)
    }

    override fun isLoaded(adUnitId: String?): Boolean {
        return JalnorenInterstitialManager.instance.isReady()
    }

    override fun show(adUnitId: String?) {
        JalnorenInterstitialManager.instance.show()
    }
}
