// Stand-in for Vungle's 6.x SDK (see Banners): the size a banner is asked for at.
package com.vungle.warren;

public class BannerAdConfig {

    private AdConfig.AdSize adSize = AdConfig.AdSize.BANNER;

    public void setAdSize(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }

    public AdConfig.AdSize getAdSize() {
        return adSize;
    }
}
