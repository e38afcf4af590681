// Stand-in for Vungle's 6.x SDK (see Banners).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String id);
    void onError(String id, VungleException exception);
}
