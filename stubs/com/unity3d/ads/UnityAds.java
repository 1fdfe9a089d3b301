/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which Maven Central doesn't serve and
 * an ad service this project doesn't rebuild: it answers the app's listeners on the main thread as
 * a working ad network would, and shows no ad content. Just the members that the app calls.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    /** Never raised here: initialization always completes. */
    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    public static synchronized void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // The context, game id and test mode are ignored, so any game id succeeds, unlike Unity
        // Ads, which reports an invalid one through onInitializationFailed.
        initialized = true;
        post(listener::onInitializationComplete);
    }

    public static synchronized void load(String placementId, IUnityAdsLoadListener listener) {
        if (!initialized) {
            post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized"));
            return;
        }
        loadedPlacements.add(placementId);
        post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    /** A loaded placement is shown once; it is loaded again for the next show. */
    public static synchronized void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!loadedPlacements.remove(placementId)) {
            post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready"));
            return;
        }
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            // The state is always COMPLETED, where Unity Ads can also report SKIPPED.
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
