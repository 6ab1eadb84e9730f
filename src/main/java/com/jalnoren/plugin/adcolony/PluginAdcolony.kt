/*
 * Wraps the AdColony SDK as an interstitial plugin. init checks the ad format and ids, configures
 * the SDK and requests one interstitial, and the request's listener reports load, open, click and
 * close events to the caller's callback. The filled ad is kept in interstitialAd: isLoaded reads
 * it, show uses it up, and onExpiring clears it. A request must be filled before isLoaded turns
 * true, and each show needs a fresh init for the next ad. Load results are also written to the SDK
 * debug log.
 */
package com.jalnoren.plugin.adcolony

import android.text.TextUtils
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.jalnoren.app.App
import com.jalnoren.base.BasePlugin
import com.jalnoren.interfaces.IInterstitial
import com.jalnoren.interfaces.IInterstitialCallback
import com.jalnoren.plugins.pao.DebugSystemPao
import com.jalnoren.utils.CountryUtil
import com.jalnoren.utils.LogUtil

/**
 * adcolony 插屏广告
 */
class PluginAdcolony : BasePlugin(), IInterstitial {


    companion object {
        const val TAG = "Adcolony"
    }

    /**
     * Holds the one ready ad, shared by the listener, isLoaded and show; null means nothing can be
     * shown, and a later filled request overwrites it.
     */
    private var interstitialAd: AdColonyInterstitial? = null

    /**
     * 初始化 Adcolony
     */
    private fun configure(appId: String, adUnitId: String){
        // Regions picked by CountryUtil get options marking GDPR consent as required; everywhere
        // else the SDK is configured with the ids alone.
        if (CountryUtil.isEuropeOrUS()) {
            // 欧美地区需要额外设置 GDPR
            val appOptions = AdColonyAppOptions()
                .setGDPRConsentString("0") // 0:不允许，1:允许
                .setGDPRRequired(true) // 明确告知需要获取同意授权
            AdColony.configure(App.get(), appOptions, appId, adUnitId)
        } else {
            AdColony.configure(App.get(), appId, adUnitId)
        }
    }

    /**
     * 添加调试记录
     */
    fun addSdkInitLog(status: String) {
        // Records each load result under TAG with a fixed SDK version string.
        DebugSystemPao.sendSDKLog(TAG, "4.1.0", status)
    }

    /**
     * Both ids must be non-null and non-empty, so ("app", "") gives false.
     */
    override fun check(appId: String?, adUnitId: String?): Boolean {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adUnitId)
    }

    override fun init(
        callback: IInterstitialCallback?,
        adFormat: String?,
        appId: String?,
        adUnitId: String?
    ) {
        // Only format "2" is served; any other value, null included, reports a failure that names
        // the format.
        if (TextUtils.equals(adFormat, "2")) {
            // The explicit non-empty test lets Kotlin smart-cast both ids to non-null for
            // configure and requestInterstitial.
            if (appId?.isNotEmpty()==true&&adUnitId?.isNotEmpty()==true){
                configure(appId,adUnitId)
                AdColony.requestInterstitial(adUnitId, object : AdColonyInterstitialListener() {
                    override fun onClosed(ad: AdColonyInterstitial) {
                        super.onClosed(ad)
                        LogUtil.i("Adcolony", "onClosed")
                        callback?.sendCloseCb("Adcolony", adUnitId)
                    }

                    override fun onOpened(ad: AdColonyInterstitial) {
                        super.onOpened(ad)
                        LogUtil.i("Adcolony", "onOpened")
                        callback?.sendShowCb("Adcolony", adUnitId)
                    }

                    override fun onClicked(ad: AdColonyInterstitial) {
                        super.onClicked(ad)
                        LogUtil.i("Adcolony", "onClicked")
                        callback?.sendClickCb("Adcolony", adUnitId)
                    }

                    // A null ad is reported exactly like an unfilled request, with the same "NoAd"
                    // reason.
                    override fun onRequestFilled(ad: AdColonyInterstitial?) {
                        LogUtil.i("Adcolony", "onRequestFilled")
                        if (ad != null) {
                            interstitialAd = ad
                            callback?.loadSuccess("Adcolony", adUnitId)
                            addSdkInitLog("成功")
                        } else {
                            callback?.loadFailure("Adcolony_$adUnitId", "NoAd")
                            addSdkInitLog("失败，NoAd")
                        }
                    }

                    override fun onExpiring(ad: AdColonyInterstitial) {
                        super.onExpiring(ad)
                        LogUtil.i("Adcolony", "onExpiring")
                        // An expired ad can no longer be shown, so it is no longer loaded.
                        if (interstitialAd === ad) {
                            interstitialAd = null
                        }
                    }

                    override fun onRequestNotFilled(zone: AdColonyZone?) {
                        super.onRequestNotFilled(zone)
                        LogUtil.i("Adcolony", "onRequestNotFilled")
                        callback?.loadFailure("Adcolony_$adUnitId", "NoAd")
                        addSdkInitLog("失败，NoAd")
                    }
                })
            }else{

                // adUnitId may be null here, which turns the key into "Adcolony_null".
                callback?.loadFailure("Adcolony_$adUnitId", "ID is empty")
                addSdkInitLog("失败，key为空")
            }
        }else{
            callback?.loadFailure("Adcolony_$adUnitId", "无对应广告类型:" + adFormat)
            addSdkInitLog("失败，无对应广告类型:" + adFormat)
        }
    }

    override fun isLoaded(adUnitId: String?): Boolean {
        return interstitialAd != null
    }

    /**
     * The field is cleared even when nothing was loaded, so isLoaded stays false after any show
     * until a new request fills.
     */
    override fun show(adUnitId: String?) {
        interstitialAd?.show()
        interstitialAd = null
    }


}
