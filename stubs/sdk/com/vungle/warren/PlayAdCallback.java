// Stand-in for Vungle's 6.x SDK (see Banners).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placementReferenceID);
    void onAdViewed(String placementReferenceID);
    void onAdEnd(String placementReferenceID, boolean completed, boolean isCTAClicked);
    void onAdEnd(String placementReferenceID);
    void onAdClick(String placementReferenceID);
    void onAdRewarded(String placementReferenceID);
    void onAdLeftApplication(String placementReferenceID);
    void creativeId(String creativeId);
    void onError(String placementReferenceID, VungleException exception);
}
