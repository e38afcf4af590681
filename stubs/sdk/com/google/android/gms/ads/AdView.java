// Stand-in for the AdMob SDK's banner view. There is no ad network here, so every load fails
// with no fill, reported after loadAd returns, unless a test's own call to setFillForTest(true)
// makes it fill: then the banner shows a plain "Ad" placeholder, and a tap on it is a click that
// opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static boolean fill;

    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests only: whether the next loads fill. */
    public static void setFillForTest(boolean fill) {
        AdView.fill = fill;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores adRequest and checks neither ad size nor ad unit ID, both of which the real AdView
     * requires before loadAd.
     */
    public void loadAd(AdRequest adRequest) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!filled) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
                return;
            }
            loaded = true;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.rgb(255, 213, 79));
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, 150));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
        return handled;
    }

    /**
     * Does nothing here, where the real pause halts the ad's extra processing.
     */
    public void pause() {
    }

    public void destroy() {
        removeAllViews();
        loaded = false;
    }
}
