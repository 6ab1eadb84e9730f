/*
 * Connects IronSource demand-only interstitials and rewarded videos to the app's callback
 * interfaces. init and initRv store the caller's callback, check the ad type and keys, and
 * initialize the SDK for one ad unit. They then register a listener bound to the given id and
 * start a load, and the listeners turn SDK events into load, show, click and close reports on the
 * stored callbacks. Interstitial load results pass through the interstitialLoaded flag, so only
 * the first of ready or load-failed is reported. onPause and onResume forward activity lifecycle
 * to the SDK.
 */
package com.jalnoren.plugin.ironsource;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.interfaces.IInterstitial;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.interfaces.IRewardedVideo;
import com.jalnoren.plugins.pao.DebugSystemPao;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UIUtil;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

/**
 * 描述：IronSource 广告
 */
public class PluginIronSource extends BasePlugin implements IInterstitial, IRewardedVideo {

    private static final String TAG = "IronSource";

    /**
     * Callback from the most recent init; the listener and show read this field when they run, so
     * reports go to whichever callback init stored last.
     */
    private IInterstitialCallback interstitialCallback;
    // set once the first load result of the current interstitial request has been reported
    private boolean interstitialLoaded = false;

    /**
     * Rewarded callback from the most recent initRv, read by the rewarded listener and showRv when
     * they run.
     */
    private Callback rewardedCallback;

    @Override
    public boolean check(String appKey, String id) {
        // Valid only when both key and id are non-empty; for example an empty appKey with id "abc"
        // returns false.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(id)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkRv(String appKey, String id) {
        // Same rule for rewarded video: both values must be non-empty.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(id)) {
            return false;
        }
        return true;
    }

    @Override
    public void init(IInterstitialCallback c, String adType, String appKey, String id) {
        // Stored before any check so that the failures reported below, and later SDK events, reach
        // this callback.
        this.interstitialCallback = c;
        // Only ad type "2" is handled as an interstitial; any other type reports a failure keyed
        // "IronSource_" plus the id, e.g. "IronSource_abc", and stops before the SDK is touched.
        if (!TextUtils.equals("2", adType)) {
            c.sendUmAdKey(TAG, "无对应广告类型:" + adType);
            c.loadFailure(TAG + "_" + id, "无对应广告类型:" + adType);
            return;
        }
        // Cleared here so the coming load can report its first result; it stays cleared even if
        // the key check below fails.
        interstitialLoaded = false;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(id)) {
            c.loadFailure(TAG + "_" + id, "ID is empty");
            c.sendUmAdKey(TAG, "key为空");
            return;
        }
        c.sendUmAdKey(TAG, "正常");
        LogUtil.inter("IronSource init:" + appKey + "==" + id);
        // The SDK is initialized for the interstitial unit only, then listenInterstitial registers
        // the listener and starts the load.
        IronSource.initISDemandOnly(App.get().mainActivity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
        listenInterstitial(id);
    }

    @Override
    public void initRv(Callback c, String adType, String appKey, String id) {
        this.rewardedCallback = c;
        // Rewarded video requires ad type "4"; other types report a failure with the id and stop.
        if (!TextUtils.equals("4", adType)) {
            if (rewardedCallback != null) {
                rewardedCallback.loadFailure(TAG, id, "无对应广告类型:" + adType);
            }
            return;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(id)) {
            c.loadFailure(TAG, id, "ID is empty");

            return;
        }
        // The listener is registered before loadISDemandOnlyRewardedVideo so that the load's ready
        // or failed event reaches it.
        IronSource.initISDemandOnly(App.get().mainActivity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        listenRewardedVideo(id);
        IronSource.loadISDemandOnlyRewardedVideo(id);
        LogUtil.biapLog("rv " + TAG + " init " + appKey + " " + id);
    }

    @Override
    public boolean isLoaded(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Any exception from the SDK is printed and treated as not ready.
        try {
            return IronSource.isISDemandOnlyInterstitialReady(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isRvLoaded(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Starts false so an SDK exception yields not available, and the logged value matches the
        // returned one.
        boolean rvLoaded = false;
        try {
            rvLoaded = IronSource.isISDemandOnlyRewardedVideoAvailable(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.biapLog("rv " + TAG + " isLoaded " + rvLoaded);
        return rvLoaded;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity pause to the SDK using the app's main activity.
        IronSource.onPause(App.get().mainActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(App.get().mainActivity);
    }

    @Override
    public void show(final String id) {
        LogUtil.inter(TAG + " show");
        // The show report is sent before the id check, so it goes out even when id is empty and
        // nothing is shown.
        if (interstitialCallback != null) {
            interstitialCallback.sendShowCb(TAG, id);
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        IronSource.showISDemandOnlyInterstitial(id);
    }

    @Override
    public void showRv(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The SDK show and the sendShow report run together inside the task handed to
        // UIUtil.postTaskSafely, show first.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                IronSource.showISDemandOnlyRewardedVideo(id);
                if (rewardedCallback != null) {
                    rewardedCallback.sendShow(TAG, id);
                }
            }
        });
    }

    private void listenRewardedVideo(final String id) {
        // Replaces any earlier rewarded listener; every report uses the id captured at initRv, not
        // the instanceId the SDK passes.
        IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String instanceId) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdLoadSuccess " + instanceId);
                if (rewardedCallback != null) {
                    rewardedCallback.loadSuccess(TAG, id);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdLoadFailed " + error);
                if (rewardedCallback != null) {
                    rewardedCallback.loadFailure(TAG, id, error + "");
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String instanceId) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdOpened " + instanceId);
            }

            @Override
            public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdShowFailed " + instanceId + " " + error);
                // A failed show reports a close with false, the flag that onRewardedVideoAdClosed
                // sets to true.
                if (rewardedCallback != null) {
                    rewardedCallback.sendClose(TAG, id, false);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String instanceId) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdClosed " + instanceId);
                // Close reports true without checking whether onRewardedVideoAdRewarded ran, which
                // only logs.
                if (rewardedCallback != null) {
                    rewardedCallback.sendClose(TAG, id, true);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(String instanceId) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdRewarded " + instanceId);
            }

            @Override
            public void onRewardedVideoAdClicked(String instanceId) {
                LogUtil.biapLog("rv " + TAG + " onRewardedVideoAdClicked " + instanceId);
                if (rewardedCallback != null) {
                    rewardedCallback.sendClick(TAG, id);
                }
            }

        });
    }

    private void listenInterstitial(final String id) {
        // Replaces any earlier interstitial listener; every report uses the id captured here.
        IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {

            @Override
            public void onInterstitialAdClicked(String instanceId) {
                LogUtil.inter(TAG + " onInterstitialAdClicked");
                if (interstitialCallback != null) {
                    interstitialCallback.sendClickCb(TAG, id);
                }
            }

            @Override
            public void onInterstitialAdClosed(String instanceId) {
                LogUtil.inter(TAG + " onInterstitialAdClosed:" + instanceId);
                if (interstitialCallback != null) {
                    interstitialCallback.sendCloseCb(TAG, id);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
                LogUtil.inter(TAG + " onInterstitialAdLoadFailed:" + error.toString());
                // Only the first of ready or load-failed after init gets through; e.g. ready then
                // failed reports loadSuccess alone, and the SDK log is sent once.
                if (interstitialLoaded) {
                    return;
                }
                interstitialLoaded = true;
                if (interstitialCallback != null) {
                    interstitialCallback.loadFailure(TAG + "_" + id, error.toString());
                }
                logSdkResult("失败");
            }

            @Override
            public void onInterstitialAdOpened(String instanceId) {
                LogUtil.inter(TAG + " onInterstitialAdOpened:" + instanceId);
            }

            @Override
            public void onInterstitialAdReady(String instanceId) {
                LogUtil.inter(TAG + " onInterstitialAdReady:" + instanceId);
                // Same guard as for a load failure: a ready event after a reported failure is
                // dropped.
                if (interstitialLoaded) {
                    return;
                }
                interstitialLoaded = true;
                if (interstitialCallback != null) {
                    interstitialCallback.loadSuccess(TAG, id);
                }
                logSdkResult("成功");
            }

            @Override
            public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
                LogUtil.inter(TAG + " onInterstitialAdShowFailed:" + error.toString());
                // Show failures are reported through loadFailure without the interstitialLoaded
                // guard, so they are passed on even after a load result was reported.
                if (interstitialCallback != null) {
                    interstitialCallback.loadFailure(TAG + "_" + id, error.toString());
                }
            }

        });
        //加载广告
        IronSource.loadISDemandOnlyInterstitial(id);
    }

    /**
     * Sends the load result to DebugSystemPao under the mediation SDK name with a fixed version
     * string.
     */
    private void logSdkResult(String result) {
        DebugSystemPao.sendSDKLog("mediationsdk", "6.8.4", result);
    }
}
