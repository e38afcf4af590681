// Stand-in for Vungle's 6.x SDK: there is no ad network here, so a banner load finds no fill
// (LoadAdCallback.onError), unless a test's own call to setFillForTest(true) makes it fill: then
// the placement is loaded at the size asked for, and getBanner gives a placeholder view.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Banners {

    private static boolean fill;
    private static final Set<String> loaded = new HashSet<>();
    static Context context;

    /** For tests only: whether the next loads fill. */
    public static void setFillForTest(boolean fill) {
        Banners.fill = fill;
        loaded.clear();
    }

    /**
     * Doesn't check that Vungle.init ran, which the real SDK reports through onError.
     */
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!filled) {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                return;
            }
            loaded.add(placementId + "/" + config.getAdSize());
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize adSize) {
        return loaded.contains(placementId + "/" + adSize);
    }

    /**
     * Ignores callback, so no play events ever reach it, unlike the real SDK.
     */
    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(placementId, config.getAdSize())) return null;
        return new VungleBanner(context);
    }
}
