/*
 * Wraps the AdMob SDK to serve one interstitial and one rewarded video ad, and reports each load,
 * show, click and close back to the callbacks supplied at init time. init and initRv check the ad
 * type and IDs, mark a load as pending, then post SDK initialisation and loading as a task through
 * UIUtil. The SDK listeners later clear the pending flag and report success or failure a single
 * time. isLoaded, isRvLoaded, show and showRv read the ad objects created during that posted work,
 * so they rely on init or initRv having run first. The rewardEarned flag is shared between showRv
 * and the reward listener to tell a finished view from a cancelled one.
 */
package com.jalnoren.plugin.admob;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.interfaces.IInterstitial;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.interfaces.IRewardedVideo;
import com.jalnoren.plugins.pao.AgeSettingPao;
import com.jalnoren.plugins.pao.DebugSystemPao;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.UIUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * 描述：Admob 插屏与激励视频广告插件
 */
public class PluginAdmob extends BasePlugin implements IInterstitial, IRewardedVideo {

    /**
     * Prefix for every report: interstitial load failures join it with the placement ID as
     * Admob_<placementId>, while the other callbacks pass it as a separate argument.
     */
    private static final String PLATFORM = "Admob";

    /**
     * A new instance is created on each loadInterstitial call, and it stays null until a valid
     * init has had its posted task run; isLoaded checks for that null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned by init before any validation, so even a rejected init replaces the previous
     * callback.
     */
    private IInterstitialCallback interstitialCallback;

    /**
     * Obtained in initRewardedVideo and null until initRv's posted task runs; loadRewardedVideo
     * and showRv do nothing while it is null.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Assigned by initRv before its type check, so a rejected call still replaces it; every
     * listener use checks it for null.
     */
    private IRewardedVideo.Callback rewardCallback;
    /**
     * Set only by onRewarded, and reset when a video is shown and after it closes, so at close
     * time it tells whether this view earned the reward.
     */
    private boolean rewardEarned;
    //请求状态
    private boolean interstitialLoadPending = false;
    /**
     * Like interstitialLoadPending, this is raised just before a load is posted and cleared by the
     * first load or failure callback, so later callbacks for the same request are ignored.
     */
    private boolean rewardLoadPending = false;


    @Override
    public void init(IInterstitialCallback callback, String adType, String appId, String placementId) {
        // Stored first so the failures below, and later listener events, all go to this callback.
        interstitialCallback = callback;
        // Only ad type "2" proceeds; for example, adType "4" sends a key status and a failure that
        // both name type 4, and nothing is loaded.
        if (TextUtils.equals("2", adType)) {
            // Empty IDs are reported as a failure and nothing is loaded.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
                // With an empty placementId the failure key becomes just Admob_.
                callback.loadFailure(PLATFORM + "_" + placementId, "ID is empty");
                callback.sendUmAdKey(PLATFORM, "key为空");
                return;
            } else {
                callback.sendUmAdKey(PLATFORM, "正常");
            }
        } else {
            callback.sendUmAdKey(PLATFORM, "无对应广告类型:" + adType);
            callback.loadFailure(PLATFORM + "_" + placementId, "无对应广告类型:" + adType);
            return;
        }
        LogUtil.inter(PLATFORM + " init:" + appId + "==" + placementId);
        //开始请求
        interstitialLoadPending = true;
        // initSdk runs before loadInterstitial in the same task, so MobileAds and its request
        // configuration are set up before the ad is created.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                initSdk(appId);
                loadInterstitial(placementId);
            }
        });
    }

    @Override
    public boolean check(String adType, String placementId) {
        // True when both strings are non-empty; the type value itself is checked only later, in
        // init.
        return !TextUtils.isEmpty(adType) && !TextUtils.isEmpty(placementId);
    }

    @Override
    public boolean isLoaded(String placementId) {
        // Any exception from the SDK query is printed and treated as not loaded.
        try {
            return null != interstitialAd && interstitialAd.isLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void show(String placementId) {
        // The ad is shown on the UI thread; the outcome reaches the callback later through
        // onAdOpened and onAdClosed.
        UIUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });
    }

    /************************************************  激励广告 *************************************************/

    @Override
    public boolean checkRv(String adType, String placementId) {
        // Same rule as check: both values must be non-empty, and the type value is not compared
        // here.
        return !TextUtils.isEmpty(adType) && !TextUtils.isEmpty(placementId);
    }

    @Override
    public void initRv(IRewardedVideo.Callback callback, String adType, String appId, String placementId) {
        this.rewardCallback = callback;
        // Only type "4" proceeds; unlike init, a wrong type is reported only if the callback is
        // non-null, and no key status is sent.
        if (!TextUtils.equals("4", adType)) {

            if (rewardCallback != null) {
                rewardCallback.loadFailure(PLATFORM, placementId, "无对应广告类型:" + adType);
            }

            return;
        }
        // Like the type check, empty IDs fail through the callback and return.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            callback.loadFailure(PLATFORM, placementId, "ID is empty");
            return;
        }

        // Raised before posting so the rewarded listener reports only the first load result.
        rewardLoadPending = true;
        //开始请求
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {

                // The order matters: loadRewardedVideo does nothing until initRewardedVideo has
                // created the ad, and both follow SDK initialisation.
                initSdk(appId);
                initRewardedVideo(placementId);
                loadRewardedVideo(placementId);
            }
        });
        LogUtil.biapLog("rv admob init " + appId + " " + placementId);
    }

    /**
     * admob rv 是否准备好
     *
     * @param placementId 广告位ID
     * @return true:已缓存,false:未缓存
     */
    @Override
    public boolean isRvLoaded(String placementId) {
        boolean isLoad = false;
        // If the SDK query throws, the result stays false; the value is logged on every call.
        try {
            isLoad = (null != rewardedVideoAd && rewardedVideoAd.isLoaded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.biapLog("rv admob isLoaded " + isLoad);
        return isLoad;
    }

    /**
     * admob rv 主动缓存
     *
     * @param placementId 广告位ID
     */
    private void loadRewardedVideo(String placementId) {
        // The request is skipped if initRewardedVideo has not yet created the ad.
        if (null != rewardedVideoAd) {
            // Each request is marked child-directed through the builder flag, and it also passes a
            // tag_for_under_age_of_consent extra to the AdMob adapter.
            Bundle extra = new Bundle();
            extra.putBoolean("tag_for_under_age_of_consent", true);
            rewardedVideoAd.loadAd(placementId, new AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                    .build());
        }
    }

    /**
     * admob rv 展示广告
     *
     * @param placementId 广告位ID
     */
    @Override
    public void showRv(final String placementId) {
        // When the ad has not been created, nothing is shown and no show is reported.
        if (null != rewardedVideoAd) {
            UIUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before showing so that a reward from an earlier view cannot carry
                    // into this view's close report.
                    rewardEarned = false;
                    rewardedVideoAd.show();
                    if (null != rewardCallback) {
                        // The show is reported right after show() is called, not from
                        // onRewardedVideoAdOpened.
                        rewardCallback.sendShow(PLATFORM, placementId);
                    }
                }
            });
        }
    }

    /**
     * 激励视频
     */
    private void initRewardedVideo(final String placementId) {
        // Each initRv fetches the instance for the main activity and replaces its listener,
        // binding this placementId into every callback below.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(App.get().mainActivity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                LogUtil.biapLog("rv admob onRewarded");
                // Only recorded here; it is reported together with the close in
                // onRewardedVideoAdClosed.
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogUtil.biapLog("rv admob onRewardedVideoAdLeftApplication");
                if (null != rewardCallback) {
                    // For rewarded video, leaving the app is what gets reported as a click.
                    rewardCallback.sendClick(PLATFORM, placementId);
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                LogUtil.biapLog("rv admob onRewardedVideoAdLoaded");
                //防止多次回调
                if (!rewardLoadPending) {
                    return;
                }
                rewardLoadPending = false;
                if (rewardCallback != null) {
                    rewardCallback.loadSuccess(PLATFORM, placementId);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LogUtil.biapLog("rv admob onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                LogUtil.biapLog("rv admob onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtil.biapLog("rv admob onRewardedVideoAdClosed");
                if (null != rewardCallback) {
                    // For example, a user who closes before onRewarded fires gets sendClose with
                    // false and then sendCancelAd, while a rewarded user gets only sendClose with
                    // true.
                    rewardCallback.sendClose(PLATFORM, placementId, rewardEarned);
                    if (!rewardEarned) {
                        rewardCallback.sendCancelAd(PLATFORM, placementId);
                    }
                }
                // Reset even when no callback is set, so the next view starts with no reward.
                rewardEarned = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                LogUtil.biapLog("rv admob onRewardedVideoAdFailedToLoad");
                //防止多次回调
                if (!rewardLoadPending) {
                    return;
                }
                rewardLoadPending = false;
                if (rewardCallback != null) {
                    // The numeric SDK error code is passed as the failure message.
                    rewardCallback.loadFailure(PLATFORM, placementId, errorCode + "");
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.biapLog("rv admob onRewardedVideoCompleted");
            }
        });

    }

    /**
     * 插屏
     */
    private void loadInterstitial(final String placementId) {
        // A new ad is built on the App context for each load, replacing any earlier one; its
        // listener and request are set up in a second posted task.
        interstitialAd = new InterstitialAd(App.get());
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                interstitialAd.setAdListener(new AdListener() {
                    /**
                     * 被点击
                     */
                    @Override
                    public void onAdClicked() {
                        LogUtil.inter(PLATFORM + " onAdClicked");
                        if (interstitialCallback != null) {
                            interstitialCallback.sendClickCb(PLATFORM, placementId);
                        }
                    }

                    /**
                     * 关闭广告
                     */
                    @Override
                    public void onAdClosed() {
                        LogUtil.inter(PLATFORM + " onAdClosed");
                        if (interstitialCallback != null) {
                            // Unlike rewarded video, interstitial close reports carry no reward
                            // flag.
                            interstitialCallback.sendCloseCb(PLATFORM, placementId);
                        }
                    }

                    /**
                     * 加载失败
                     */
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtil.inter(PLATFORM + " onAdFailedToLoad:" + errorCode);
                        //防止多次回调
                        if (!interstitialLoadPending) {
                            return;
                        }
                        interstitialLoadPending = false;
                        if (interstitialCallback != null) {
                            // The error code string is the reason, and the key has the form
                            // Admob_<placementId>, as in init's failures.
                            interstitialCallback.loadFailure(PLATFORM + "_" + placementId, errorCode + "");
                        }
                    }

                    /**
                     * 广告播出时回调
                     */
                    @Override
                    public void onAdImpression() {
                        LogUtil.inter(PLATFORM + " onAdImpression");
                    }

                    /**
                     * 离开app
                     */
                    @Override
                    public void onAdLeftApplication() {
                        //离开宿主应用程序时调用
                        LogUtil.inter(PLATFORM + " onAdLeftApplication");
                    }

                    /**
                     * 加载成功
                     */
                    @Override
                    public void onAdLoaded() {
                        LogUtil.inter(PLATFORM + " onAdLoaded");
                        //防止多次回调
                        if (!interstitialLoadPending) {
                            return;
                        }
                        interstitialLoadPending = false;
                        if (interstitialCallback != null) {
                            interstitialCallback.loadSuccess(PLATFORM, placementId);
                        }

                    }

                    /**
                     * 打开广告
                     */
                    @Override
                    public void onAdOpened() {
                        LogUtil.inter(PLATFORM + " onAdOpened");
                        if (interstitialCallback != null) {
                            // The show is reported when the SDK opens the ad, whereas rewarded
                            // video reports it from showRv.
                            interstitialCallback.sendShowCb(PLATFORM, placementId);
                        }
                    }
                });
                Bundle extra = new Bundle();
                extra.putBoolean("tag_for_under_age_of_consent", true);
                // The ad unit ID has to be set before loadAd, which starts the request.
                interstitialAd.setAdUnitId(placementId);
                interstitialAd.loadAd(new AdRequest.Builder()
                        .tagForChildDirectedTreatment(true)
                        .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                        .build());
            }
        });
    }

    /**
     * 初始化SDK
     */
    private void initSdk(String appId) {
        // Called from every posted init or initRv task; success is logged right after initialize
        // returns, without waiting for any result.
        MobileAds.initialize(App.get(), appId);
        logSdkInit("成功");

        // 若年龄设置插件存在，则按当前年龄状态设置儿童定向标记
        if (PluginUtil.INSTANCE.getPlugin("AgeSetting") != null) {
            // The new configuration starts from the current global one, so only the child-directed
            // tag changes; if the AgeSetting plugin is absent, the configuration is left
            // untouched.
            RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder();
            if (AgeSettingPao.isLowAge()) {
                requestConfiguration
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                LogUtil.ad(PLATFORM + " initSDK RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE");
            } else {
                requestConfiguration
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
                LogUtil.ad(PLATFORM + " initSDK RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE");
            }
            // The setting is global, so it applies to both interstitial and rewarded requests made
            // afterwards.
            MobileAds.setRequestConfiguration(requestConfiguration.build());
        }
    }

    /**
     * 记录初始化结果，以便debug版能展示
     */
    private void logSdkInit(String state) {
        // Sends the SDK name, a fixed version string and the given state to the debug system's SDK
        // log.
        DebugSystemPao.sendSDKLog("firebase_ads", "18.3.0", state);
    }
}
