// Stand-in for the AdMob SDK's initialisation status (see MobileAds): it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
