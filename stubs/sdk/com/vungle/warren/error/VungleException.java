// Stand-in for Vungle's 6.x SDK (see Banners): why a load or play failed.
package com.vungle.warren.error;

public class VungleException extends Exception {

    public static final int NO_SERVE = 1;

    public VungleException(int exceptionCode) {
        super(exceptionCode == NO_SERVE ? "No ad to serve." : "Vungle error " + exceptionCode);
    }
}
