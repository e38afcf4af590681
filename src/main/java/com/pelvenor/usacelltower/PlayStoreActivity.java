/*
 * Builds a market details link from this app's package name, starts a view of it for the store
 * app, then finishes at once, so this screen never stays on the back stack.
 */
package com.pelvenor.usacelltower;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the about button: sends the user to this app's Play Store listing and closes.
 */
public class PlayStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        finish();
    }
}
