// Stand-in for Vungle's 6.x SDK (see Banners): the ad sizes.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        /**
         * Only BANNER here, unlike the real enum.
         */
        BANNER
    }
}
