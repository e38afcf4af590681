// Stand-in for Vungle's 6.x SDK, which no registry here serves: initialising always succeeds,
// reported on the main thread. Banners says how banner loads are answered.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Vungle {

    public static void init(String appId, Context context, InitCallback callback) {
        // appId goes unused, unlike the real init. getBanner's views are built with this context.
        Banners.context = context;
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }
}
