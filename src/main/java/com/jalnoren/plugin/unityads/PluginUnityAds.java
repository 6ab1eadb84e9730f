/*
 * Connects Unity Ads interstitials and rewarded videos to the app's callback interfaces. One
 * forwarding listener, built once and passed to UnityAds.initialize, hands every SDK event to the
 * current interstitial and rewarded listeners. Each init or initRv builds a new listener for its
 * type bound to the placement id, sets a loading flag and calls UnityAds.load. A load is reported
 * on the first matching ready event, on an SDK error, or after 8000 ms, when the timeout task asks
 * UnityAds.isReady and reports success or failure itself. show and showRv call UnityAds.show and
 * then notify the stored callback, and the finish event becomes the close report.
 */
package com.jalnoren.plugin.unityads;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.interfaces.IInterstitial;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.interfaces.IRewardedVideo;
import com.jalnoren.plugins.pao.DebugSystemPao;
import com.jalnoren.utils.CountryUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UIUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

/**
 * About：unity ads
 * <p>
 */
public class PluginUnityAds extends BasePlugin implements IInterstitial, IRewardedVideo {

    private static final String TAG = "UnityAds";

    /**
     * Interstitial callback from the latest init, read at event time by the listener, the timeout
     * task and show.
     */
    private IInterstitialCallback interstitialCallback;

    /**
     * Rewarded callback from the latest initRv, read the same way by the rewarded listener, its
     * timeout and showRv.
     */
    private Callback rewardedCallback;

    // shared SDK listener that forwards every event to the interstitial and rewarded listeners
    private IUnityAdsListener unityListener;
    /**
     * Interstitial listener of the latest load; each loadInterstitial replaces it, and a pending
     * timeout compares its captured listener with this field to tell whether its load is still
     * current.
     */
    private IUnityAdsListener interstitialListener;
    /**
     * Rewarded counterpart, replaced by each loadRewardedVideo.
     */
    private IUnityAdsListener rewardedListener;

    /**
     * True from init until the load result is reported by an SDK event or the timeout; the
     * listeners ignore ready and error events while it is false.
     */
    private boolean interstitialLoading = false;
    /**
     * Same role for the rewarded load.
     */
    private boolean rewardedLoading = false;
    @Override
    public boolean check(String gameId, String id) {
        // Valid only when both the game id and placement id are non-empty.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(id)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkRv(String gameId, String id) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(id)) {
            return false;
        }
        return true;
    }

    @Override
    public void init(IInterstitialCallback c, String adType, String gameId, final String id) {
        LogUtil.inter(TAG + " init");
        // Stored before the key check so the empty-id failure below reaches it; adType is not
        // checked here.
        this.interstitialCallback = c;
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(id)) {
            c.loadFailure(TAG + "_" + id, "ID is empty");
            c.sendUmAdKey(TAG, "key为空");
            return;
        }
        c.sendUmAdKey(TAG, "正常");
        // The flag is raised before loading so a ready event during the load is accepted, and the
        // timeout is scheduled after loadInterstitial has replaced the listener, so it captures
        // this load's listener.
        interstitialLoading = true;
        loadInterstitial(gameId, id);
        scheduleInterstitialTimeout(id);
    }

    @Override
    public void initRv(Callback c, String adType, String gameId, final String id) {
        this.rewardedCallback = c;
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(id)) {
            c.loadFailure(TAG, id, "ID is empty");
            return;
        }
        // As for interstitials, the flag goes up before the load and the timeout is scheduled once
        // the new listener exists.
        rewardedLoading = true;
        loadRewardedVideo(gameId, id);
        scheduleRewardedTimeout(id);
        LogUtil.biapLog("rv unityAds init " + gameId + " " + id);
    }

    @Override
    public boolean isLoaded(String id) {
        // An empty id and any SDK exception both read as not ready.
        try {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            return UnityAds.isReady(id);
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
        // Starts false so that an exception yields false, and the log shows the value returned.
        boolean rvLoaded = false;
        try {
            rvLoaded = UnityAds.isReady(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.biapLog("rv unityAds isRvLoaded " + rvLoaded);
        return rvLoaded;
    }


    @Override
    public void show(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The show report follows the SDK call and is skipped for an empty id.
        UnityAds.show(App.get().mainActivity, id);
        if (interstitialCallback != null) {
            interstitialCallback.sendShowCb(TAG, id);
        }
    }

    @Override
    public void showRv(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Shown and reported the same way as interstitials, through the rewarded callback.
        UnityAds.show(App.get().mainActivity, id);
        if (rewardedCallback != null) {
            rewardedCallback.sendShow(TAG, id);
        }
    }

    private void scheduleInterstitialTimeout(final String id) {
        // Captured now, after loadInterstitial set the new listener, so the task can tell later
        // whether another load replaced it.
        final IUnityAdsListener listener = interstitialListener;
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                // A newer load has replaced this load's listener and keeps its own timeout.
                if (listener != interstitialListener) {
                    return;
                }
                // Only a load still unreported gets a result here. For example, a ready event for
                // the id at 3 s reports success and clears the flag, so at 8 s the task does
                // nothing. With no event by 8 s, isReady decides between loadSuccess and a timeout
                // failure keyed "UnityAds_" plus the id.
                if (interstitialLoading) {
                    if (interstitialCallback != null) {
                        if (isLoaded(id)) {
                            interstitialCallback.loadSuccess(TAG, id);
                        } else {
                            interstitialCallback.loadFailure(TAG + "_" + id, "加载超时");
                        }
                    }
                }
                // Cleared even when no callback was set, which ends this load's reporting.
                interstitialLoading = false;
            }
        }, 8000);
    }

    private void scheduleRewardedTimeout(final String id) {
        // Captured after loadRewardedVideo set the new listener, for the same staleness test as
        // the interstitial timeout.
        final IUnityAdsListener listener = rewardedListener;
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                // E.g. initRv A at 0 s and B at 2 s: at 8 s A's task sees B's listener and
                // returns, and B's task decides at 10 s.
                if (listener != rewardedListener) {
                    return;
                }
                if (rewardedLoading) {
                    if (rewardedCallback != null) {
                        // isLoaded checks the placement with UnityAds.isReady, the same call
                        // isRvLoaded makes.
                        if (isLoaded(id)) {
                            rewardedCallback.loadSuccess(TAG, id);
                            LogUtil.biapLog("rv unityAds rewardedVideoDetect loadSuccess");
                        } else {
                            rewardedCallback.loadFailure(TAG, id, "加载超时");
                            LogUtil.biapLog("rv unityAds rewardedVideoDetect loadFailure");
                        }
                    }
                }
                rewardedLoading = false;
            }
        }, 8000);
    }

    private void initUnityAds(String gameId) {
        // Built once and reused by every later initialize call; since it reads the listener fields
        // at event time, replacing them redirects events without building a new forwarder.
        if (unityListener == null) {
            unityListener = new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                    LogUtil.inter(TAG + " onUnityAdsReady:" + placementId);
                    if (interstitialListener != null) {
                        interstitialListener.onUnityAdsReady(placementId);
                    }
                    if (rewardedListener != null) {
                        rewardedListener.onUnityAdsReady(placementId);
                    }
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                    LogUtil.inter(TAG + " onUnityAdsStart:" + placementId);
                    if (interstitialListener != null) {
                        interstitialListener.onUnityAdsStart(placementId);
                    }
                    if (rewardedListener != null) {
                        rewardedListener.onUnityAdsStart(placementId);
                    }
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                    LogUtil.inter(TAG + " onUnityAdsError:" + message);
                    if (interstitialListener != null) {
                        interstitialListener.onUnityAdsError(unityAdsError, message);
                    }
                    if (rewardedListener != null) {
                        rewardedListener.onUnityAdsError(unityAdsError, message);
                    }
                    // Any SDK error is logged to the debug system as a failure, whichever listener
                    // it concerns.
                    logSdkResult("失败");
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                    LogUtil.inter(TAG + " onUnityAdsFinish:" + placementId);
                    if (interstitialListener != null) {
                        interstitialListener.onUnityAdsFinish(placementId, finishState);
                    }
                    if (rewardedListener != null) {
                        rewardedListener.onUnityAdsFinish(placementId, finishState);
                    }
                    // A finished ad is logged as a success.
                    logSdkResult("成功");
                }
            };
        }

        // GDPR consent metadata is committed before initialize when CountryUtil.isEuropeOrUS()
        // holds; elsewhere no consent value is set.
        if (CountryUtil.isEuropeOrUS()) {
            final MetaData gdprMetaData = new MetaData(App.get());
            gdprMetaData.set("gdpr.consent", true);
            gdprMetaData.commit();
        }
        // Called on every load with the shared listener; the last two flags turn test mode off and
        // per-placement loading on, which the UnityAds.load calls use.
        UnityAds.initialize(App.get().mainActivity, gameId, unityListener, false, true);
    }

    /**
     * Sends the result to DebugSystemPao under the unity ads SDK name with a fixed version string.
     */
    private void logSdkResult(String result) {
        DebugSystemPao.sendSDKLog("unity ads", "3.2.0", result);
    }

    private void loadInterstitial(String gameId, final String id) {
        // Replaces the previous interstitial listener; the forwarder passes every SDK event here,
        // so events for other placements are filtered out by the id captured here.
        interstitialListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                LogUtil.inter(TAG + " onUnityAdsReady:" + placementId);
                // Ready events are ignored once this load has been reported, and for other
                // placements, such as a rewarded placement becoming ready.
                if (!interstitialLoading) {
                    return;
                }
                if (!TextUtils.equals(placementId, id)) {
                    return;
                }
                // The flag is cleared only when a callback received the result; with no callback,
                // loading stays on until the timeout clears it.
                if (interstitialCallback != null) {
                    interstitialCallback.loadSuccess(TAG, id);
                    interstitialLoading = false;
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                LogUtil.inter(TAG + " onUnityAdsStart:" + placementId);
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                LogUtil.inter(TAG + " onUnityAdsError:" + message);
                // The message describes the error and names no placement, so any error fails the
                // load in progress.
                if (!interstitialLoading) {
                    return;
                }
                if (interstitialCallback != null) {
                    interstitialCallback.loadFailure(TAG + "_" + id, message);
                    interstitialLoading = false;
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                LogUtil.inter(TAG + " onUnityAdsFinish:" + placementId);
                // Close is reported only for this placement, whatever the finish state.
                if (TextUtils.equals(placementId, id)) {
                    if (interstitialCallback != null) {
                        interstitialCallback.sendCloseCb(TAG, id);
                    }
                }
            }
        };
        initUnityAds(gameId);
        UnityAds.load(id);
    }

    private void loadRewardedVideo(String gameId, final String id) {
        // Replaces the previous rewarded listener and filters by the captured placement id like
        // the interstitial one.
        rewardedListener = new IUnityAdsListener() {

            @Override
            public void onUnityAdsReady(String placementId) {
                LogUtil.biapLog("rv unityAds onUnityAdsReady " + placementId);
                if (!rewardedLoading) {
                    return;
                }
                if (!TextUtils.equals(placementId, id)) {
                    return;
                }
                if (rewardedCallback != null) {
                    rewardedCallback.loadSuccess(TAG, id);
                    rewardedLoading = false;
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                LogUtil.biapLog("rv unityAds onUnityAdsStart " + placementId);
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                LogUtil.biapLog("rv unityAds onUnityAdsError " + unityAdsError.toString() + " " + message);
                // As errors name no placement, any SDK error fails a pending rewarded load,
                // including one the forwarder also passed to the interstitial listener.
                if (!rewardedLoading) {
                    return;
                }
                if (rewardedCallback != null) {
                    rewardedCallback.loadFailure(TAG, id, message);
                    rewardedLoading = false;
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                LogUtil.biapLog("rv unityAds onUnityAdsFinish " + placementId + " " + finishState.toString());
                if (TextUtils.equals(placementId, id)) {
                    if (rewardedCallback != null) {
                        // Only a completed view earns the reward.
                        rewardedCallback.sendClose(TAG, id, finishState == UnityAds.FinishState.COMPLETED);
                    }
                }
            }
        };
        initUnityAds(gameId);
        // Initialization with the shared listener comes before the placement load.
        UnityAds.load(id);
    }
}
