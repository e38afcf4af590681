/*
 * Holds one place as a fixed position, title and snippet that the clustering library reads through
 * the ClusterItem getters when it places and labels a marker. All three are set once in the
 * constructor and never change, and getZIndex gives null, so no stacking order is set.
 */
package com.pelvenor.usacelltower;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One place loaded from the CSV or XML data: the item that ClusterManager draws as a marker,
 * with the place's name as title and its info lines as snippet.
 */
public class House implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public House(double latitude, double longitude, String title, String snippet) {
        // LatLng clamps latitude to -90..90 and wraps longitude, so a longitude of 190 is stored
        // as -170.
        this.position = new LatLng(latitude, longitude);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
