// Stand-in for the Unity Ads SDK (not served; an ad service is not rebuilt): once initialized it
// has an ad ready; show plays it at once (start, then finish with COMPLETED) and uses it up until
// load, which, like the real SDK's, completes later on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        initialized = true;
        ready = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && ready;
    }

    public static void show(Activity activity) {
        if (!isReady(null)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad is ready");
            return;
        }
        ready = false;
        listener.onUnityAdsStart(null);
        listener.onUnityAdsFinish(null, FinishState.COMPLETED);
    }

    public static void load(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> ready = initialized);
    }
}
