/*
 * Adapts the Vungle SDK to the host's interstitial and rewarded-video plugin interfaces. Each init
 * path checks the type code and IDs, sets a pending-request flag, then posts a task that stores a
 * per-format init callback and calls Vungle.init. The shared SDK init callback forwards success or
 * error to whichever per-format callbacks are set and clears them. The notify methods then report
 * one load result per request by clearing the flag and posting the host callback to the UI thread.
 * Interstitials are shown through a posted ShowAdTask, while rewarded videos play directly with a
 * callback relaying start, end and errors.
 */
package com.jalnoren.plugin.vungle;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.interfaces.IInterstitial;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.interfaces.IRewardedVideo;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UIUtil;
import com.vungle.warren.InitCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class PluginVungle extends BasePlugin implements IInterstitial, IRewardedVideo {

    private static final String PLATFORM_NAME = "Vungle";
    /**
     * Replaced on every init call, even an invalid one; the interstitial notify methods read
     * whichever callback was stored last.
     */
    IInterstitialCallback interstitialCallback;
    /**
     * Each flag is true only between a valid init request and its first notify call, so later load
     * notifications for that request are ignored.
     */
    private boolean interstitialRequested = false;
    private boolean rewardedRequested = false;
    /**
     * Each is set just before Vungle.init and cleared once an init success or error is forwarded;
     * whichever SDK result arrives first reaches every callback still set.
     */
    private InitCallback interstitialInitCallback;
    private InitCallback rewardedInitCallback;
    private Callback rewardedCallback;


    @Override
    public boolean check(String appId, String adId) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adId);
    }

    @Override
    public void init(IInterstitialCallback callback, String type, final String appId, final String adId) {
        interstitialCallback = callback;
        // Only type "2" is accepted here; for example, type "4" reports a load failure keyed
        // "Vungle_<adId>" and returns without setting the flag.
        if (!TextUtils.equals("2", type)) {
            callback.sendUmAdKey(PLATFORM_NAME, "无对应广告类型:" + type);
            callback.loadFailure(PLATFORM_NAME + "_" + adId, "无对应广告类型:" + type);
            return;
        }
        // The request flag stays false on this path, so no later load notification reaches the
        // host.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            callback.loadFailure(PLATFORM_NAME + "_" + adId, "ID is empty");
            callback.sendUmAdKey(PLATFORM_NAME, "key为空");
        } else {
            callback.sendUmAdKey(PLATFORM_NAME, "正常");
            // Set before posting so the notify call that follows SDK init is not dropped.
            interstitialRequested = true;
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    initInterstitialSdk(appId, adId);
                }
            });
        }
    }

    private void initInterstitialSdk(final String appId, final String adId) {
        // Must be assigned before initVungle so the shared SDK callback finds it when Vungle
        // reports back.
        interstitialInitCallback = new InterstitialInitCallback(this, adId);
        initVungle(appId);
    }


    @Override
    public boolean checkRv(String appId, String adId) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adId);
    }

    @Override
    public void initRv(Callback callback, String type, final String appId, final String adId) {
        rewardedCallback = callback;
        // Rewarded requests only accept type "4"; other types report a failure and leave the flag
        // unchanged.
        if (!TextUtils.equals("4", type)) {
            if (rewardedCallback != null) {
                rewardedCallback.loadFailure(PLATFORM_NAME, adId, "无对应广告类型:" + type);
            }
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            callback.loadFailure(PLATFORM_NAME, adId, "ID is empty");
        } else {
            rewardedRequested = true;
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    initRewardedSdk(appId, adId);
                }
            });
            LogUtil.biapLog("rv vungle init " + appId + " " + adId);
        }
    }

    private void initRewardedSdk(final String appId, final String adId) {
        rewardedInitCallback = new RewardedInitCallback(this, adId);
        initVungle(appId);
    }


    /**
     * Clears the flag synchronously, before the UI post, so a second notify for the same request
     * returns early even if the first callback has not run yet.
     */
    final void notifyRewardedLoaded(final String adId) {
        if (rewardedCallback != null && rewardedRequested) {
            rewardedRequested = false;
            UIUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedCallback.loadSuccess(PLATFORM_NAME, adId);
                }
            });
        }
    }


    final void notifyRewardedFailure(final String adId, final String msg) {
        if (rewardedCallback != null && rewardedRequested) {
            rewardedRequested = false;
            UIUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedCallback.loadFailure(PLATFORM_NAME, adId, msg);
                }
            });
        }
    }

    /**
     * Uses the application object as the SDK context.
     */
    private void initVungle(String appId) {
        Vungle.init(appId, App.get(), new InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.t("vungle init onSuccess");
                if (interstitialInitCallback != null) {
                    interstitialInitCallback.onSuccess();
                    // Cleared after forwarding so a second init result from another initVungle
                    // call is not delivered to it again.
                    interstitialInitCallback = null;
                }
                if (rewardedInitCallback != null) {
                    rewardedInitCallback.onSuccess();
                    rewardedInitCallback = null;
                }
            }

            @Override
            public void onError(VungleException throwable) {
                LogUtil.t("vungle init onError");
                if (interstitialInitCallback != null) {
                    interstitialInitCallback.onError(throwable);
                    interstitialInitCallback = null;
                }
                if (rewardedInitCallback != null) {
                    rewardedInitCallback.onError(throwable);
                    rewardedInitCallback = null;
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String value) {
                // Auto-cache notices are forwarded without clearing, so they can reach the same
                // per-format callback several times before init finishes.
                LogUtil.t("vungle init onAutoCacheAdAvailable " + value);
                if (interstitialInitCallback != null) {
                    interstitialInitCallback.onAutoCacheAdAvailable(value);
                }
                if (rewardedInitCallback != null) {
                    rewardedInitCallback.onAutoCacheAdAvailable(value);
                }
            }
        });
    }

    @Override
    public boolean isLoaded(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        // Any exception from canPlayAd counts as not loaded instead of propagating to the host.
        try {
            return Vungle.canPlayAd(adId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRvLoaded(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        // Defaults to false so an exception from canPlayAd still leads to a logged false result.
        boolean rvLoaded = false;
        try {
            rvLoaded = Vungle.canPlayAd(adId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.biapLog("rv vungle isRvLoaded " + rvLoaded);
        return rvLoaded;
    }


    final void notifyInterstitialLoaded(final String adId) {
        if (interstitialCallback != null && interstitialRequested) {
            interstitialRequested = false;
            UIUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialCallback.loadSuccess(PLATFORM_NAME, adId);
                }
            });
        }
    }

    /**
     * Interstitial failures use the combined key "Vungle_<adId>", unlike rewarded failures, which
     * pass platform and ID separately.
     */
    final void notifyInterstitialFailure(final String adId, final String msg) {
        if (interstitialCallback != null && interstitialRequested) {
            interstitialRequested = false;
            UIUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialCallback.loadFailure(PLATFORM_NAME + "_" + adId, msg);
                }
            });
        }

    }

    @Override
    public void show(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // The interstitial play call is deferred to a posted task rather than run on the calling
        // thread.
        UIUtil.postTaskSafely(new ShowAdTask(this, adId));
    }

    @Override
    public void showRv(final String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // Plays immediately on the calling thread with a null config, and the listener reports the
        // requested adId rather than the id Vungle passes back.
        Vungle.playAd(adId, null, new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                LogUtil.biapLog("rv vungle playAd onAdStart " + id);
                if (rewardedCallback != null) {
                    rewardedCallback.sendShow(PLATFORM_NAME, adId);
                }
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                LogUtil.biapLog("rv vungle playAd onAdEnd " + id + " "+completed+ " "+isCTAClicked);
                if (rewardedCallback != null) {
                    // Passes Vungle's completed flag through, so the host sees whether the video
                    // ran to the end.
                    rewardedCallback.sendClose(PLATFORM_NAME, adId, completed);
                }
            }

            @Override
            public void onError(String id, VungleException throwable) {
                LogUtil.biapLog("rv vungle playAd onError " + id + " "+throwable.toString());
                if (rewardedCallback != null) {
                    // A playback error is reported as a close with completed false, and no
                    // separate error callback reaches the host.
                    rewardedCallback.sendClose(PLATFORM_NAME, adId, false);
                }
            }
        });
    }


}
