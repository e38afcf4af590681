/*
 * Drives MainActivity under Robolectric on top of MapsHost and LocationHost and checks what a user
 * would meet: the splash, the CSV towers as markers, their info windows and taps, the saved
 * camera, the ad banners and their daily switch-off, the about link, the location permission
 * outcomes and the bicycle stations fetched over HTTP. Each test begins in setUp, which installs a
 * fresh map renderer, clears the last location and turns both ad fills off, so no map or location
 * state carries over. Map work arrives asynchronously, so the helpers pump the main looper in
 * short sleep loops until markers or cluster items appear, within a bounded number of rounds.
 */
package com.pelvenor.usacelltower;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.vungle.warren.Banners;
import com.vungle.warren.VungleBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubs.BicycleApiServer;
import stubs.LocationHost;
import stubs.MapsHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The camera target the app opens on when no device location is known; answerLocationRequest
     * waits for the camera to leave this point.
     */
    private static final LatLng NEW_YORK = new LatLng(40.7128, -74.006);

    private MapsHost host;

    @Before
    public void setUp() {
        // A new renderer must be installed before every activity start; with both fills off no
        // banner loads unless a test switches one on before start().
        host = MapsHost.install();
        AdView.setFillForTest(false);
        Banners.setFillForTest(false);
        // Resets the last location to none, so the camera stays on New York unless a test sets one
        // first.
        LocationHost.install(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible; the idle then runs
        // what it posted, such as the delivery of getMapAsync.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Idles the main looper until the map shows at least n markers, with no camera move. */
    private MapsHost.MapState awaitMarkers(int n) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s: each idle runs what reached the main looper, and
        // the sleep lets time pass for work done elsewhere.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // host.map() stays null until the post that answers getMapAsync has run.
            if (host.map() != null && host.map().markers().size() >= n) return host.map();
            Thread.sleep(20);
        }
        // fail always throws, so the return below only satisfies the compiler.
        fail("markers did not arrive");
        return null;
    }

    private void awaitItems(MainActivity a, int n) throws InterruptedException {
        // Counts items in the cluster algorithm, which can exceed the markers on screen, and
        // returns silently after about 5 s; the caller's later assertions catch a shortfall.
        for (int i = 0; i < 250 && a.mClusterManager.getAlgorithm().getItems().size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startOpensSplashThatClosesItselfOverTheMapScreen() {
        MainActivity a = start();
        Intent splash = shadowOf(a).getNextStartedActivity();
        while (splash.getComponent() == null) splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertFalse(s.isFinishing());
        // Advancing exactly SPLASH_MILLIS runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS));
        assertTrue(s.isFinishing());

        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameAd).getVisibility());
        assertTrue(a.findViewById(R.id.admobView) instanceof AdView);
        assertEquals("About", ((Button) a.findViewById(R.id.aboutButton)).getText().toString());
    }

    private MapsHost.MapMarker marker(MapsHost.MapState map, String title) {
        for (MapsHost.MapMarker m : map.markers()) if (title.equals(m.title)) return m;
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void csvTowersBecomeMarkersOnceLoaded() throws Exception {
        start();
        // No location is granted here, so the camera must stay on New York at zoom 9.
        MapsHost.MapState map = awaitMarkers(3);
        assertEquals(NEW_YORK, map.camera.target);
        assertEquals(9f, map.camera.zoom, 0f);
        Map<String, LatLng> byTitle = new HashMap<>();
        // Keyed by title, so duplicate titles would shrink the map below 3 and fail the size
        // check; Unmapped Site must not become a marker.
        for (MapsHost.MapMarker m : map.markers()) byTitle.put(m.title, m.position);
        assertEquals(3, byTitle.size());
        assertEquals(new LatLng(40.6782, -73.9442), byTitle.get("Brooklyn Monopole"));
        assertEquals(new LatLng(40.7282, -74.0776), byTitle.get("Jersey City Tower"));
        assertFalse(byTitle.containsKey("Unmapped Site"));
    }

    @Test
    public void towerInfoWindowShowsTitleAndDetails() throws Exception {
        start();
        MapsHost.MapState map = awaitMarkers(3);
        View window = map.showInfoWindow(marker(map, "Brooklyn Monopole"));
        assertEquals("Brooklyn Monopole", ((TextView) window.findViewById(R.id.textViewTitle)).getText().toString());
        // Every detail line has the form " Key : value \n", the last one included, so the text
        // must match down to the trailing space and break.
        assertEquals(" Address : 1 Atlantic Ave \n City : Brooklyn \n County : No Data \n State : NY \n"
                        + " StructType : MTOWER \n URL : https://example.com/towers/2 \n",
                ((TextView) window.findViewById(R.id.textViewName)).getText().toString());
    }

    @Test
    public void tappingTowerInfoWindowToastsAndDialsNothing() throws Exception {
        MainActivity a = start();
        MapsHost.MapState map = awaitMarkers(3);
        // Drains the intents the start launched, such as the splash, so the null check below sees
        // only what the tap launched.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        map.tapInfoWindow(marker(map, "Jersey City Tower"));
        // A tower tap must only toast its title with the fixed suffix and start nothing.
        assertEquals("Jersey City Tower 선택됨.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cameraIsSavedAndReadBackOnCreate() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Any camera other than the start one works; the bundle must then hold exactly this
        // position under camera_position.
        host.map().moveCamera(new LatLng(42.3601, -71.0589), 11);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        CameraPosition camera = saved.getParcelable("camera_position");
        assertEquals(host.map().camera, camera);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        // cameraPosition is private, so reflection reads what onCreate took back from the saved
        // bundle.
        Field restored = MainActivity.class.getDeclaredField("cameraPosition");
        restored.setAccessible(true);
        assertEquals(camera, restored.get(again));
    }

    @Test
    public void failedAdmobBannerGivesWayToVungle() {
        // Only the Vungle fill is on, so AdMob fails: its view turns invisible and a VungleBanner
        // becomes the frame's last child.
        Banners.setFillForTest(true);
        MainActivity a = start();
        FrameLayout frame = a.findViewById(R.id.frameAd);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.admobView).getVisibility());
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof VungleBanner);
    }

    @Test
    public void openedAdHidesAdsForTheRestOfTheDay() {
        AdView.setFillForTest(true);
        Banners.setFillForTest(true);
        MainActivity a = start();
        // A click on the AdMob view counts as opening the ad; the app must store today's date as
        // yyyyMMdd under preventBadActivity and hide the whole frame.
        a.findViewById(R.id.admobView).performClick();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        assertEquals(today, a.getSharedPreferences("preventBadActivity", Context.MODE_PRIVATE).getString("preventBadActivity", ""));
        assertEquals(View.GONE, a.findViewById(R.id.frameAd).getVisibility());

        // A second start on the same day finds the stored date and loads neither banner: the AdMob
        // view stays empty and the frame keeps a single child.
        MainActivity later = start();
        FrameLayout frame = later.findViewById(R.id.frameAd);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, ((AdView) later.findViewById(R.id.admobView)).getChildCount());
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void aboutButtonOpensPlayStoreListing() {
        MainActivity a = start();
        // Drains the start's intents so the next one read is the about button's.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        a.findViewById(R.id.aboutButton).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayStoreActivity.class.getName(), about.getComponent().getClassName());
        PlayStoreActivity store = Robolectric.buildActivity(PlayStoreActivity.class, about).setup().get();
        Intent listing = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        // The id comes from getPackageName, so it follows the application id the run installs.
        assertEquals("market://details?id=com.pelvenor.usacelltower", listing.getDataString());
        assertTrue(store.isFinishing());
    }

    /** Answers the app's location permission request, then waits up to 2 s for the camera to leave New York. */
    private MapsHost.MapState answerLocationRequest(MainActivity a, int result) throws InterruptedException {
        // Calls the result callback directly with request code 1 and the given grant result, as
        // the system would after its dialog.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{result});
        // Up to 100 rounds of 20 ms; a test that expects New York to remain waits the full 2 s.
        for (int i = 0; i < 100 && host.map().camera.target.equals(NEW_YORK); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return host.map();
    }

    @Test
    public void grantedLocationMovesCameraToDevice() throws Exception {
        Location here = new Location("fused");
        here.setLatitude(34.05);
        here.setLongitude(-118.24);
        LocationHost.setLastLocation(here);
        MainActivity a = start();
        // The grant is made on the application too, so the permission checks the app makes also
        // pass, not only the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsHost.MapState map = answerLocationRequest(a, PackageManager.PERMISSION_GRANTED);
        // The camera must move to the device's 34.05, -118.24 and keep zoom 9.
        assertEquals(new LatLng(34.05, -118.24), map.camera.target);
        assertEquals(9f, map.camera.zoom, 0f);
        assertTrue(map.myLocationEnabled);
        assertEquals(true, map.uiSettings.get("MyLocationButtonEnabled"));
    }

    @Test
    public void grantedWithoutLastLocationKeepsNewYork() throws Exception {
        // setUp left no last location, so the camera must stay put even though the location layer
        // and its button turn on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsHost.MapState map = answerLocationRequest(start(), PackageManager.PERMISSION_GRANTED);
        assertEquals(NEW_YORK, map.camera.target);
        assertTrue(map.myLocationEnabled);
        assertEquals(true, map.uiSettings.get("MyLocationButtonEnabled"));
    }

    @Test
    public void refusedLocationLeavesLayerOff() throws Exception {
        MapsHost.MapState map = answerLocationRequest(start(), PackageManager.PERMISSION_DENIED);
        assertFalse(map.myLocationEnabled);
        // assertEquals(false, null) fails, so the app must have set the button off explicitly, not
        // merely left it unset.
        assertEquals(false, map.uiSettings.get("MyLocationButtonEnabled"));
        assertEquals(NEW_YORK, map.camera.target);
    }

    /** Starts the app, pans to Seoul, then has it query the bicycle-rental API stand-in. */
    private MapsHost.MapState koreanStationsOnMap(MainActivity a) throws Exception {
        // The proxy properties send the app's plain HTTP request for the portal URL to the local
        // server; they are JVM-wide, so the finally block clears them and stops the server even
        // when a wait fails.
        HttpServer server = BicycleApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // The three CSV towers must be clustered first, so the station query adds to them and
            // the total reaches five items.
            awaitItems(a, 3);
            // The move posts a camera idle callback, which the following idle runs before the
            // query.
            host.map().moveCamera(new LatLng(37.5449546, 126.9647997), 9);
            shadowOf(Looper.getMainLooper()).idle();
            a.queryData(a.XML_QUERY);
            awaitItems(a, 5);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        // With the camera over Seoul the two stations are the markers awaited, while the towers
        // remain cluster items.
        return awaitMarkers(2);
    }

    @Test
    public void koreanStationsBecomeMarkersWithInfoLines() throws Exception {
        MapsHost.MapState map = koreanStationsOnMap(start());
        assertEquals(2, map.markers().size());
        MapsHost.MapMarker station = marker(map, "2019-07-01");
        assertEquals(new LatLng(37.5449546, 126.9647997), station.position);
        assertTrue(station.snippet.startsWith(" 자전거대여소구분 : 무인 \n 공기주입기여부 : 정보없음 \n"));
        assertTrue(station.snippet.endsWith(" \n 도로주소 : 서울특별시 용산구 청파로 378 \n 지번주소 : 미제공"
                + " \n 전화번호 : 미제공 \n 데이터기준일자 : 2024-06-30"));
        // The 2020-11-20 station must not become a marker.
        assertFalse(map.markers().stream().anyMatch(m -> "2020-11-20".equals(m.title)));
    }

    @Test
    public void tappingStationInfoWindowDialsItsNumber() throws Exception {
        MainActivity a = start();
        MapsHost.MapState map = koreanStationsOnMap(a);
        while (shadowOf(a).getNextStartedActivity() != null) { }
        // This station has a phone number, so tapping dials it through a tel: view intent; the
        // number may carry spaces, hence the trim.
        map.tapInfoWindow(marker(map, "2018-03-15"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("02-2133-5678", dial.getData().getSchemeSpecificPart().trim());

        // A station whose phone line reads as not provided toasts instead of dialling and starts
        // nothing.
        map.tapInfoWindow(marker(map, "2019-07-01"));
        assertEquals("2019-07-01 선택됨.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
