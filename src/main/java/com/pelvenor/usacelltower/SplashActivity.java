/*
 * Shows the app's name as one large centred label, built in code with no layout file, then closes
 * itself after SPLASH_MILLIS to uncover the screen beneath.
 */
package com.pelvenor.usacelltower;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown on top of MainActivity while the map loads; closes itself after a short time.
 */
public class SplashActivity extends AppCompatActivity {

    static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(28);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        // The finish runs on the main looper 1500 ms later; the tests advance that looper by
        // exactly SPLASH_MILLIS to see it close.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, SPLASH_MILLIS);
    }
}
