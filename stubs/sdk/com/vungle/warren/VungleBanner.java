// Stand-in for Vungle's 6.x SDK (see Banners): a banner is a plain placeholder with the word "Ad".
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class VungleBanner extends TextView {

    public VungleBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 121, 107));
    }
}
