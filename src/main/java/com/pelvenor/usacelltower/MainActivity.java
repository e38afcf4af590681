/*
 * Shows a Google map whose points come from bundled or downloaded data, with a banner ad at most
 * until an ad is first opened each day. onCreate asks the map for a callback. onMapReady then
 * creates the cluster manager, moves the camera, handles location permission and starts the CSV
 * load on a worker thread. Each loader parses rows or XML items into four index-aligned lists of
 * title, latitude, longitude and info text. It then posts to the UI thread, where the map and
 * cluster manager, both set only in onMapReady, receive one House item per record with valid
 * coordinates. Ads start with an AdMob banner, and a Vungle banner is loaded if that fails. The
 * day an ad was opened is kept in shared preferences so the banner stays hidden for the rest of
 * that day.
 */
package com.pelvenor.usacelltower;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPointStyle;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubView;
import com.opencsv.CSVReader;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implementing OnMapReadyCallback lets onCreate pass this activity to getMapAsync, so onMapReady
 * runs once the map exists and every map-dependent step starts from there.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "usacelltower";
    private static final boolean DBG = false;

    static final boolean FEATURE_KOREA = false;

    /**
     * Becomes true when the permission was already held or a request returned granted. Each
     * permission result first resets it to false. getDeviceLocation and updateLocationUI both
     * branch on it.
     */
    private boolean locationPermissionGranted;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState.
     * updateLocationUI sets it to null when permission is missing.
     */
    private Location lastKnownLocation;


    SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady. Every loader's UI-thread step calls map.clear() or adds to the
     * cluster manager, so loaders must not start before that callback; this is why queryData is
     * first called from onMapReady.
     */
    GoogleMap map;

    /**
     * Created in onMapReady for the House type. Loaders add items to it and then call cluster(),
     * which recomputes the groups and redraws their markers.
     */
    ClusterManager<House> mClusterManager;

    /**
     * The static coordinate constants are set before instance fields, so this point is valid at
     * construction. It is the first camera target and the fallback when the last-location task
     * fails.
     */
    final LatLng defaultLocation = new LatLng(NEWYORK_latitude, NEWYORK_longitude);


    /**
     * Query kinds accepted by queryData. Only XML_QUERY and CSV_QUERY match a branch there, so any
     * other value starts a thread that returns at once.
     */
    int XML_QUERY = 0;
    int CSV_QUERY = 1;
    int XML_FILE_QUERY = 2;
    int GEOJSON_QUERY = 3;
    int GEOJSON_FILE_QUERY = 4;





    /**
     * A single zoom level used by every camera move in this class, both the default view and the
     * device-location view.
     */
    float zoomLevel = 9F;
    /**
     * When non-null, the network XML loader animates the camera to this marker's position after
     * drawing its records.
     */
    MarkerOptions myLocationMarker;
    private MoPubView moPubView;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code leave the flag false.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Bundle keys shared by onSaveInstanceState, which writes them, and onCreate, which reads them
     * back.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    private static final double SEOUL_latitude = 37.5449546;
    private static final double SEOUL_longitude  = 126.9647997;
    private static final double NEWYORK_latitude =  40.7128;
    private static final double NEWYORK_longitude = -74.006;

    /**
     * Holds the camera position restored from a saved-instance bundle, or null on a fresh start.
     */
    private CameraPosition cameraPosition;

    /**
     * When true, both XML parsers read the elements named "11" to "18" and add eight more lines to
     * each record's text. When false, those elements are ignored and the shorter text is built.
     */
    boolean longVersionXML = true;

    /**
     * A new instance always starts with this false. The savedInstanceState test in onCreate is
     * what stops a recreated activity from opening the splash again.
     */
    boolean splashExecuted = false;

    boolean bAdvertiseTest = false;

    /**
     * onCreate builds the AdMob banner only while this is true. The AdMob load-failure callback
     * sets it to false, and that is also the only state in which initMoPub gets past its early
     * return.
     */
    boolean bAdmob = true;
    boolean bMopub = false;
    boolean bAdfit = false;
    boolean bVungle = false;

    /**
     * Serves as both the preferences file name and the key in it. The stored value is the yyyyMMdd
     * date of the last day an AdMob ad was opened.
     */
    final String SPBadActivity = "preventBadActivity";

    /**
     * The order matters: setContentView must run before the map fragment and the ad views are
     * looked up, and the ad check runs last because it may hide the ad frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash screen is started before this activity finishes building, so it opens on top
        // while the map loads. An instance recreated from saved state, as after a rotation, does
        // not start it again.
        if (!splashExecuted && savedInstanceState == null) {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            splashExecuted = true;
        }
        super.onCreate(savedInstanceState);
        // Retrieve location and camera position from saved instance state.
        if (savedInstanceState != null) {
            // getParcelable returns null for an absent key. A bundle saved while the map was still
            // null holds neither key, so both fields stay null.
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        // Retrieve the content view that renders the map.
        setContentView(R.layout.activity_main);

        // Construct a FusedLocationProviderClient.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Build the map.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on the main thread. Nothing that touches the
        // map may run in onCreate itself.
        mapFragment.getMapAsync(this);


        // When an ad was already opened today, getAdvertiseEnabled hides the ad frame itself and
        // no ad SDK is started.
        if (getAdvertiseEnabled()) {
            if (bAdmob) {
                initAdmobView();
            } else {
                Log.d(TAG, "There's no AD.");
            }
        } else {
            Log.d(TAG, "The AD is not ready.");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before onMapReady has run, because the camera position can only be read
        // from a live map.
        if (map != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, map.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, lastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Log.d(TAG, "on map ready");
        // Stores the map in the field so that the loaders and location callbacks, which run later,
        // can reach it.
        this.map = map;


        // The camera goes to the default point first. getDeviceLocation may move it again if a
        // last known fix arrives.
        this.map.moveCamera(CameraUpdateFactory
                .newLatLngZoom(defaultLocation, zoomLevel));

        // clustering관련
        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<House>(getApplicationContext(), map);

        // The display size in pixels is read so the clustering algorithm knows how large the
        // visible area is.
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The view-based algorithm groups only the items inside the current visible region, sized
        // from these pixel dimensions. It re-clusters when the camera idle listener set next calls
        // the manager.
        mClusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm<House>(metrics.widthPixels, metrics.heightPixels));

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        // 카메라가 움직이면 클러스터링을 업데이트 한다.
        map.setOnCameraIdleListener(mClusterManager);
        // 마커를 클릭했을 때 정보를 표시하는 부분


        mClusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning a full view here replaces the default info window frame. The Maps API then
            // does not consult getInfoContents, whose null result would otherwise select the
            // default frame.
            @Override
            public View getInfoWindow(Marker marker) {
                // Inflate the layout 
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_info_window, null);

                // Set the title and snippet text
                TextView title = view.findViewById(R.id.textViewTitle);
                // Markers without a title, such as those drawn for a cluster, show a fixed label
                // instead of an empty line.
                title.setText(marker.getTitle() != null ? marker.getTitle() : "Cluster Item");

                TextView name = view.findViewById(R.id.textViewName);
                // The snippet is shown as it is. Newline characters in it become line breaks in
                // the TextView.
                name.setText(marker.getSnippet());

                // Return the view as the info window
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });



        // Tapping an info window shows a toast with the marker title followed by a Korean
        // "selected" suffix. It then looks through the snippet for a phone line and, if one is
        // found, opens the dialer.
        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(marker -> {
            Toast.makeText(MainActivity.this, marker.getTitle() + " 선택됨.", Toast.LENGTH_SHORT).show();

            String snippet = marker.getSnippet();


            // A marker with no snippet or an empty snippet has no phone line to look for, so only
            // the toast is shown.
            if (snippet == null || snippet.equals("")) return;

            // The snippet is split into lines. Each line is checked for the Korean or the English
            // phone label, and a later matching line overwrites an earlier one.
            String[] tokens = snippet.split("\n");

            String phoneNumber = null;

            for (String t : tokens) {
                if (t.contains("전화번호")) {
                    // The XML records write the line as " 전화번호 : " followed by the number.
                    // Removing the label from " 전화번호 : 02-123-4567" leaves " 02-123-4567", keeping
                    // the leading space.
                    phoneNumber = t.replace("전화번호 : ", "");
                }

                if (t.contains("Phone Number")) {
                    phoneNumber = t.replace("Phone Number : ", "");
                }
            }

            // The length test filters out placeholders. The XML loaders' "not provided" value
            // gives " 미제공", only 4 characters, so no dial intent is sent for it.
            if (phoneNumber != null && phoneNumber.length() > 6) {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });



        // Prompt the user for permission.
        getLocationPermission();

        // Turn on the My Location layer and the related control on the map.
        updateLocationUI();

        // Get the current location of the device and set the position of the map.
        getDeviceLocation();

        // Runs here because the CSV loader's UI step needs both the map and the cluster manager,
        // and both exist only from this point.
        queryData(CSV_QUERY);

    }


    /**
     * Parsing runs on a new plain thread so the main thread stays free. Each loader posts its own
     * results back with runOnUiThread. An IOException from the CSV path is printed and nothing is
     * drawn.
     */
    public void queryData(int queryType) {
        // File, 또는 Query등의 방법으로 읽어온 Data들을 화면에 띄운다.
        Thread thread = new Thread(() -> {
                if (queryType == XML_QUERY) getXmlData();
                if (queryType == CSV_QUERY) {
                    try {
                        getCsvDataMap(R.raw.cell);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        thread.start();
    }

    /**
     * Set in initVungle before the SDK starts and read by the Vungle load callback to check and
     * fetch the banner.
     */
    String vunglePlacementId;

    /**
     * The single View parameter matches the signature Android expects for a method named in a
     * layout's onClick attribute.
     */
    public void clickAboutMe(View view) {
        Intent intent = new Intent(this, PlayStoreActivity.class);
        startActivity(intent);
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The flag is cleared first, so a denied or cancelled request, or a result for another
        // request code, leaves location features off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onrequest " + requestCode);
        locationPermissionGranted = false;

        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    Log.d(TAG, "onrequest granted");
                    // Only a granted result fetches the last location. The camera moves only if
                    // that task succeeds with a non-null fix.
                    getDeviceLocation();
                        }
            }
        }
        // updateLocationUI is skipped on denial because its not-granted branch would request the
        // permission again right away.
        if (locationPermissionGranted) {
            updateLocationUI();
        }
    }

    /**
     * Prompts the user for permission to use the device location.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The permission is already held, so no dialog is shown and the calls that follow in
            // onMapReady take their granted paths at once.
            locationPermissionGranted = true;
        } else {
            // The request is asynchronous and the flag stays false until
            // onRequestPermissionsResult. The updateLocationUI and getDeviceLocation calls that
            // follow in onMapReady therefore see it unset on first use.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            // Without permission nothing is requested and the camera stays on the default point.
            if (locationPermissionGranted) {
                // getLastLocation returns a cached fix and starts no new one. Its task can succeed
                // with a null location.
                Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
                locationResult.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Log.d(TAG, "addOnSuccessListener: ");
                        // Set the map's camera position to the current location of the device.
                        if (location != null) {
                            // Moves straight to the fix at the shared zoom level without
                            // animation.
                            MainActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLatitude(),location.getLongitude()), zoomLevel));
                        } else {
                            // A null fix leaves the camera where it was, normally the default
                            // point set in onMapReady.
                            Log.e(TAG, "addOnSuccessListener but location is null.");
                        }
                    }
                });
                // When the location task fails, the camera returns to the default point and the
                // my-location button is hidden.
                locationResult.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "addOnFailureListener: ");
                        Log.d(TAG, "Current location is null. Using defaults.");
                        MainActivity.this.map.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(defaultLocation, zoomLevel));
                        MainActivity.this.map.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                });

            }
        } catch(SecurityException e)  {
            Log.e("Exception: %s", e.getMessage(), e);
        }
    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // Before onMapReady there is no map to update. The early return lets this run harmlessly
        // from the permission callback.
        if (map == null) {
            return;
        }
        try {
            if (locationPermissionGranted) {
                // setMyLocationEnabled needs the location permission and throws SecurityException
                // without it. The catch below handles a permission revoked between the check and
                // this call.
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // With no permission the stored location is dropped and the permission is
                // requested again.
                lastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }


    ///////////////// KOREAN AREA /////////////////

    void getXmlData() {
        // The four lists are filled together for each record, so one index names the same record
        // in all of them.
        List<String> titleTokens = new ArrayList<>();
        List<String> latTokens = new ArrayList<>();
        List<String> lngTokens = new ArrayList<>();
        List<String> infoTokens = new ArrayList<>();
        // Declared outside the try so that the finally block can close whatever stream was opened.
        InputStream is = null;

        try {
            String serviceUrl = "http://api.data.go.kr/openapi/tn_pubr_public_bcycl_lend_api";
            // The query string carries the service key, numOfRows=99999 and pageNo=0. URLEncoder
            // leaves these plain ASCII names and digits unchanged.
            String serviceKey = "?" + URLEncoder.encode("serviceKey", "UTF-8") + "=YOUR_SERVICE_KEY";
            String numOfRows = "&" + URLEncoder.encode("numOfRows", "UTF-8") + "=" + URLEncoder.encode("99999", "UTF-8");
            String pageNo = "&" + URLEncoder.encode("pageNo", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");


            URL url = new URL(serviceUrl + serviceKey + numOfRows + pageNo);
            is = url.openStream();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // The response is read as UTF-8, so the Korean text in the records decodes correctly.
            xpp.setInput( new InputStreamReader(is, StandardCharsets.UTF_8) );

            String tag;

            // The first next() moves past START_DOCUMENT, so the loop starts at the first real
            // event.
            xpp.next();
            int eventType = xpp.getEventType();

            // These holders live outside the loop and are not reset between items. A field missing
            // from one item keeps the value from the item before it.
            String bcyclLendSe = "";     // 자전거대여소구분
            String airInjectorYn = "";   // 공기주입기여부
            String repairStandYn = "";   // 수리대설치여부
            String rstde = "";           // 휴무일
            String chrgeSe = "";         // 요금구분
            String bcyclUseCharge = "";  // 자전거이용요금
            String bcyclHoldCharge = "";  // 자전거보유대수
            String operOpenHm = "";     // 운영시작시각
            String field11 = "";
            String field12 = "";
            String field13 = "";
            String field14 = "";
            String field15 = "";
            String field16 = "";
            String field17 = "";
            String field18 = "";

            String title = "";
            String lat = "";
            String lng = "";
            String lnmadr = "";
            String referenceDate = "";
            String institutionNm = "";
            String rdnmadr = "";
            String operCloseHm = "";   // 운영종료시각
            String phoneNumber = "";

            while( eventType != XmlPullParser.END_DOCUMENT ){
                if( eventType == XmlPullParser.START_TAG ) {
                    tag = xpp.getName();

                    // For each known element, next() moves to its text event and getText reads it.
                    // For an empty element, next() lands on the END_TAG, where getText returns
                    // null, which is why most cases put a placeholder in place of null.
                    switch (tag) {
                        // The crtymd element's text becomes the record's marker title.
                        case "crtymd": xpp.next(); title = xpp.getText(); break;

                        case "bcyclLendSe": xpp.next(); bcyclLendSe = xpp.getText();
                            if (bcyclLendSe ==null) bcyclLendSe = "정보없음"; break;
                        case "airInjectorYn": xpp.next(); airInjectorYn = xpp.getText();
                            if (airInjectorYn ==null) airInjectorYn = "정보없음"; break;
                        case "repairStandYn": xpp.next(); repairStandYn = xpp.getText();
                            if (repairStandYn ==null) repairStandYn = "정보없음"; break;
                        case "rstde": xpp.next(); rstde = xpp.getText();
                            if (rstde ==null) rstde = "정보없음"; break;
                        case "chrgeSe": xpp.next(); chrgeSe = xpp.getText();
                            if (chrgeSe ==null) chrgeSe = "정보없음"; break;
                        case "bcyclUseCharge": xpp.next(); bcyclUseCharge = xpp.getText();
                            if (bcyclUseCharge ==null) bcyclUseCharge = "정보없음"; break;
                        case "bcyclHoldCharge": xpp.next(); bcyclHoldCharge = xpp.getText();
                            if (bcyclHoldCharge ==null) bcyclHoldCharge = "정보없음"; break;
                        case "operOpenHm": xpp.next(); operOpenHm = xpp.getText();
                            if (operOpenHm ==null) operOpenHm = "정보없음"; break;
                        case "operCloseHm": xpp.next(); operCloseHm = xpp.getText();
                            if (operCloseHm ==null) operCloseHm = "정보없음"; break;
                        case "institutionNm": xpp.next(); institutionNm = xpp.getText();
                            if (institutionNm ==null) institutionNm = "정보없음"; break;
                        // Elements "11" to "18" are read only in long mode. In short mode the case
                        // breaks before next(), so the parser does not move.
                        case "11": if (!longVersionXML) break;
                            xpp.next(); field11 = xpp.getText();
                            if (field11 ==null) field11 = "정보없음";  break;
                        case "12": if (!longVersionXML) break;
                            xpp.next(); field12 = xpp.getText();
                            if (field12 ==null) field12 = "정보없음";  break;
                        case "13": if (!longVersionXML) break;
                            xpp.next(); field13 = xpp.getText();
                            if (field13 ==null) field13 = "정보없음";  break;
                        case "14": if (!longVersionXML) break;
                            xpp.next(); field14 = xpp.getText();
                            if (field14 ==null) field14 = "정보없음";  break;
                        case "15": if (!longVersionXML) break;
                            xpp.next(); field15 = xpp.getText();
                            if (field15 ==null) field15 = "정보없음";  break;
                        case "16": if (!longVersionXML) break;
                            xpp.next(); field16 = xpp.getText();
                            if (field16 ==null) field16 = "정보없음";  break;
                        case "17": if (!longVersionXML) break;
                            xpp.next(); field17 = xpp.getText();
                            if (field17 ==null) field17 = "정보없음";  break;
                        case "18": if (!longVersionXML) break;
                            xpp.next(); field18 = xpp.getText();
                            if (field18 ==null) field18 = "정보없음";  break;
                        // Coordinates are kept as text and are parsed only when drawn. A null here
                        // makes that record be skipped.
                        case "latitude": xpp.next(); lat = xpp.getText(); break;
                        case "longitude": xpp.next(); lng = xpp.getText(); break;
                        case "lnmadr":  xpp.next();
                            lnmadr = xpp.getText();
                            if (lnmadr ==null) lnmadr = "미제공";
                            break;

                        case "rdnmadr": xpp.next();
                            rdnmadr = xpp.getText();
                            if (rdnmadr ==null) rdnmadr = "미제공"; break;
                        case "referenceDate": xpp.next(); referenceDate = xpp.getText(); break;
                        case "phoneNumber": xpp.next();
                            phoneNumber = xpp.getText();
                            if (phoneNumber ==null) phoneNumber = "미제공";
                            break;
                    }
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    // The closing item tag ends one record. Its text is built from the current
                    // holder values and all four lists grow by one entry.
                    if (xpp.getName().equals("item")) {
                        String info;
                        // The short format lists the core fields. The long format below adds the
                        // eight numbered fields, with empty labels, before the addresses.
                        if (!longVersionXML) {
                            info = " 자전거대여소구분 : " + bcyclLendSe +
                                    " \n 공기주입기여부 : " + airInjectorYn +
                            " \n 수리대설치여부 : " + repairStandYn +
                            " \n 휴무일 : " + rstde +
                            " \n 요금구분 : " + chrgeSe +
                            " \n 자전거이용요금 : " + bcyclUseCharge +
                            " \n 자전거보유대수 : " + bcyclHoldCharge +
                                " \n 운영시작시각 : " + operOpenHm +
                            " \n 운영종료시각 : " + operCloseHm +
                            " \n 관리기관명 : " + institutionNm +
                                " \n 도로주소 : " + rdnmadr +
                                    " \n 지번주소 : " + lnmadr +
                                            " \n 전화번호 : " + phoneNumber +
                                            " \n 데이터기준일자 : " + referenceDate;
                        } else {
                            info = " 자전거대여소구분 : " + bcyclLendSe +
                                    " \n 공기주입기여부 : " + airInjectorYn +
                                    " \n 수리대설치여부 : " + repairStandYn +
                                    " \n 휴무일 : " + rstde +
                                    " \n 요금구분 : " + chrgeSe +
                                    " \n 자전거이용요금 : " + bcyclUseCharge +
                                    " \n 자전거보유대수 : " + bcyclHoldCharge +
                                    " \n 운영시작시각 : " + operOpenHm +
                                    " \n 운영종료시각 : " + operCloseHm +
                                    " \n 관리기관명 : " + institutionNm +
                                    " \n  : " + field11 +
                                    " \n  : " + field12 +
                                    " \n  : " + field13 +
                                    " \n  : " + field14 +
                                    " \n  : " + field15 +
                                    " \n  : " + field16 +
                                    " \n  : " + field17 +
                                    " \n  : " + field18 +

                                    " \n 도로주소 : " + rdnmadr +
                                    " \n 지번주소 : " + lnmadr +
                                    " \n 전화번호 : " + phoneNumber +
                                    " \n 데이터기준일자 : " + referenceDate;
                        }

                        // All four lists are appended together so each index keeps naming a single
                        // record.
                        titleTokens.add(title);
                        latTokens.add(lat);
                        lngTokens.add(lng);
                        infoTokens.add(info);
                    }

                }
                // After a case has read text, this next() moves to that field's END_TAG. The
                // END_TAG branch ignores it because only item closes a record.
                eventType= xpp.next();
            }
            Log.d(TAG, "final count = " + infoTokens.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Runs on the UI thread. map.clear() removes every marker and overlay already on the map
        // before the new records are added.
        runOnUiThread(() -> {
            map.clear();
            int i = 0;
            for (String  markerInfo : infoTokens) {
                MarkerOptions markerOptions = new MarkerOptions();
                // parseDouble throws NullPointerException on null, so nulls are tested first. Text
                // such as "" or "abc" throws NumberFormatException and that record is skipped.
                if (latTokens.get(i) != null && lngTokens.get(i) != null) {
                    try {
                        double latitude = Double.parseDouble(latTokens.get(i));
                        double longitude = Double.parseDouble(lngTokens.get(i));
                        markerOptions.position(new LatLng(latitude, longitude)).title(titleTokens.get(i));
                        House house = new House(latitude, longitude, titleTokens.get(i), markerInfo);
                        mClusterManager.addItem(house);
                    } catch (NumberFormatException e) {
                        // i is advanced before continue, so it stays in step with the loop over
                        // infoTokens.
                        i++;
                        continue;
                    }
                }
                i++;
            }
            // Clustering runs once after all additions instead of once per item.
            mClusterManager.cluster();
            if (map != null) {
                // Only when a location marker exists does the camera animate to it after the
                // records are drawn.
                if (myLocationMarker != null) {
                    this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            myLocationMarker.getPosition(), zoomLevel));
                }
            }
        });



    }


    /**
     * Parses the same XML item format from a raw resource instead of the network, without closing
     * the resource stream in a finally block. Only R.raw.data1 clears the map first, so other
     * resources loaded after it add their records to the existing ones.
     */
    void getXmlData(int id) {
        List<String> titleTokens = new ArrayList<>();
        List<String> latTokens = new ArrayList<>();
        List<String> lngTokens = new ArrayList<>();
        List<String> infoTokens = new ArrayList<>();
        Log.d(TAG, "1 getXmlData + ");

        try {
            Log.d(TAG, "saved xml file exist. +");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            xpp.setInput(new InputStreamReader(getResources().openRawResource(id)));


            Log.d(TAG, "3 pull parser ready");
            String tag;

            xpp.next();
            int eventType = xpp.getEventType();

            // As in the network parser, these holders carry over between items when an item lacks
            // a field.
            String bcyclLendSe = "";     // 자전거대여소구분
            String airInjectorYn = "";   // 공기주입기여부
            String repairStandYn = "";   // 수리대설치여부
            String rstde = "";           // 휴무일
            String chrgeSe = "";         // 요금구분
            String bcyclUseCharge = "";  // 자전거이용요금
            String bcyclHoldCharge = "";  // 자전거보유대수
            String operOpenHm = "";     // 운영시작시각
            String operCloseHm = "";    // 운영종료시각

            String field11 = "";
            String field12 = "";
            String field13 = "";
            String field14 = "";
            String field15 = "";
            String field16 = "";
            String field17 = "";

            String field18 = "";

            String title = "";
            String lat = "";
            String lng = "";
            String lnmadr = "";
            String referenceDate = "";
            String institutionNm = "";
            String rdnmadr = "";

            String phoneNumber = "";
            while( eventType != XmlPullParser.END_DOCUMENT ){
                if( eventType == XmlPullParser.START_TAG ) {
                    tag = xpp.getName();

                    // Each case reads the next text event. An empty element yields null from
                    // getText and is given the placeholder where one is set.
                    switch(tag) {
                        case "crtymd": xpp.next(); title = xpp.getText(); break;

                        case "bcyclLendSe": xpp.next(); bcyclLendSe = xpp.getText();
                            if (bcyclLendSe == null) bcyclLendSe = "정보없음"; break;
                        case "airInjectorYn": xpp.next(); airInjectorYn = xpp.getText();
                            if (airInjectorYn == null) airInjectorYn = "정보없음"; break;
                        case "repairStandYn": xpp.next(); repairStandYn = xpp.getText();
                            if (repairStandYn == null) repairStandYn = "정보없음"; break;
                        case "rstde": xpp.next(); rstde = xpp.getText();
                            if (rstde == null) rstde = "정보없음"; break;
                        case "chrgeSe": xpp.next(); chrgeSe = xpp.getText();
                            if (chrgeSe == null) chrgeSe = "정보없음"; break;
                        case "bcyclUseCharge": xpp.next(); bcyclUseCharge = xpp.getText();
                            if (bcyclUseCharge == null) bcyclUseCharge = "정보없음"; break;
                        case "bcyclHoldCharge": xpp.next(); bcyclHoldCharge = xpp.getText();
                            if (bcyclHoldCharge == null) bcyclHoldCharge = "정보없음"; break;
                        case "operOpenHm": xpp.next(); operOpenHm = xpp.getText();
                            if (operOpenHm == null) operOpenHm = "정보없음"; break;
                        case "operCloseHm": xpp.next(); operCloseHm = xpp.getText();
                            if (operCloseHm == null) operCloseHm = "정보없음"; break;
                        case "institutionNm": xpp.next(); institutionNm = xpp.getText();
                            if (institutionNm == null) institutionNm = "정보없음"; break;
                        case "11":
                            if (!longVersionXML) break;
                            xpp.next(); field11 = xpp.getText();
                            if (field11 == null) field11 = "정보없음"; break;
                        case "12": if (!longVersionXML) break;
                            xpp.next(); field12 = xpp.getText();
                            if (field12 == null) field12 = "정보없음"; break;
                        case "13": if (!longVersionXML) break;
                            xpp.next(); field13 = xpp.getText();
                            if (field13 == null) field13 = "정보없음"; break;
                        case "14": if (!longVersionXML) break;
                            xpp.next(); field14 = xpp.getText();
                            if (field14 == null) field14 = "정보없음"; break;
                        case "15": if (!longVersionXML) break;
                            xpp.next(); field15 = xpp.getText();
                            if (field15 == null) field15 = "정보없음"; break;
                        case "16": if (!longVersionXML) break;
                            xpp.next(); field16 = xpp.getText();
                            if (field16 == null) field16 = "정보없음"; break;
                        case "17": if (!longVersionXML) break;
                            xpp.next(); field17 = xpp.getText();
                            if (field17 == null) field17 = "정보없음"; break;
                        case "18": if (!longVersionXML) break;
                            xpp.next(); field18 = xpp.getText();
                            if (field18 == null)  field18 = "정보없음"; break;
                        case "latitude": xpp.next(); lat = xpp.getText(); break;
                        case "longitude": xpp.next(); lng = xpp.getText(); break;
                        case "lnmadr":  xpp.next();
                            lnmadr = xpp.getText();
                            if (lnmadr ==null) lnmadr = "미제공";
                            break;

                        case "rdnmadr": xpp.next();
                            rdnmadr = xpp.getText();
                            if (rdnmadr ==null) rdnmadr = "미제공"; break;
                        case "referenceDate": xpp.next(); referenceDate = xpp.getText(); break;
                        case "phoneNumber": xpp.next();
                            phoneNumber = xpp.getText();
                            if (phoneNumber ==null) phoneNumber = "미제공";
                            break;
                    }
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    // The closing item tag stores one record in all four lists at once, keeping
                    // them index-aligned.
                    if (xpp.getName().equals("item")) {
                        String info;

                        if (!longVersionXML) {
                            info = " 자전거대여소구분 : " + bcyclLendSe +
                                    " \n 공기주입기여부 : " + airInjectorYn +
                                    " \n 수리대설치여부 : " + repairStandYn +
                                    " \n 휴무일 : " + rstde +
                                    " \n 요금구분 : " + chrgeSe +
                                    " \n 자전거이용요금 : " + bcyclUseCharge +
                                    " \n 자전거보유대수 : " + bcyclHoldCharge +
                                    " \n 운영시작시각 : " + operOpenHm +
                                    " \n 운영종료시각 : " + operCloseHm +
                                    " \n 관리기관명 : " + institutionNm +
                                    " \n 도로주소 : " + rdnmadr +
                                    " \n 지번주소 : " + lnmadr +
                                    " \n 전화번호 : " + phoneNumber +
                                    " \n 데이터기준일자 : " + referenceDate;
                        } else {
                            info = " 자전거대여소구분 : " + bcyclLendSe +
                                    " \n 공기주입기여부 : " + airInjectorYn +
                                    " \n 수리대설치여부 : " + repairStandYn +
                                    " \n 휴무일 : " + rstde +
                                    " \n 요금구분 : " + chrgeSe +
                                    " \n 자전거이용요금 : " + bcyclUseCharge +
                                    " \n 자전거보유대수 : " + bcyclHoldCharge +
                                    " \n 운영시작시각 : " + operOpenHm +
                                    " \n 운영종료시각 : " + operCloseHm +
                                    " \n 관리기관명 : " + institutionNm +
                                    " \n  : " + field11 +
                                    " \n  : " + field12 +
                                    " \n  : " + field13 +
                                    " \n  : " + field14 +
                                    " \n  : " + field15 +
                                    " \n  : " + field16 +
                                    " \n  : " + field17 +
                                    " \n  : " + field18 +

                                    " \n 도로주소 : " + rdnmadr +
                                    " \n 지번주소 : " + lnmadr +
                                    " \n 전화번호 : " + phoneNumber +
                                    " \n 데이터기준일자 : " + referenceDate;
                        }

                        titleTokens.add(title);
                        latTokens.add(lat);
                        lngTokens.add(lng);
                        infoTokens.add(info);
                    }
                }
                eventType = xpp.next();
            }
            Log.d(TAG, "final count = " + infoTokens.size());
        } catch (Exception e) {
            // A parse error stops reading. Whatever records were complete are still drawn below.
            e.printStackTrace();
        }


        runOnUiThread(() -> {
            // Only the data1 resource clears the map. Other resources keep earlier markers and
            // overlays.
            if (id == R.raw.data1) map.clear();
            int i = 0;
            for (String  markerInfo : infoTokens) {
                MarkerOptions markerOptions = new MarkerOptions();
                // Null coordinates are skipped before parsing. Unparseable ones are skipped
                // through the catch, with i advanced so the indexes stay aligned.
                if (latTokens.get(i) != null && lngTokens.get(i) != null) {
                    try {
                        double latitude = Double.parseDouble(latTokens.get(i));
                        double longitude = Double.parseDouble(lngTokens.get(i));
                        markerOptions.position(new LatLng(latitude, longitude)).title(titleTokens.get(i));
                        House house = new House(latitude, longitude, titleTokens.get(i), markerInfo);
                        mClusterManager.addItem(house);
                    } catch (NumberFormatException e) {
                        i++;
                        continue;
                    }
                }
                i++;
            }
            // Redraws the clusters once after the batch of additions.
            mClusterManager.cluster();
        });
    }

    ///////////////// KOREAN AREA /////////////////



    ///////////////// US AREA /////////////////
    void getCsvDataMap(int id) throws IOException {
        Log.d(TAG, "getCsvDataMap +");
        InputStreamReader is = new InputStreamReader(getResources().openRawResource(id));
        BufferedReader reader = new BufferedReader(is);
        // CSVReader splits each line into fields and handles quoted values that contain commas.
        CSVReader csvReader = new CSVReader(reader);

        String[] strNextLine;
        boolean first = true;

        List<String> titleTokens = new ArrayList<>();
        List<String> latTokens = new ArrayList<>();
        List<String> lngTokens = new ArrayList<>();
        List<String> infoTokens = new ArrayList<>();

        // Closing the CSV reader also closes the raw resource stream under it, on every path.
        try {
            // readNext returns null at end of input, which ends the loop.
            while ((strNextLine = csvReader.readNext()) != null) {

                // Skip the header row.
                if (first) {
                    // The first row holds column names, not data, so it is skipped once.
                    first = false;
                    continue;
                }

                String title = "";
                String lng = "";
                String lat = "";
                String actualAddress = "";
                String city = "";
                String county = "";
                String state = "";
                String structureType = "";
                String url = "";

                // i counts columns in the row and only the listed indexes are kept. A row shorter
                // than 29 columns never reaches case 28, so url stays "" instead of "No Data". For
                // example, a 20-column row leaves both structureType and url empty.
                int i = 0;
                for (String c : strNextLine) {
                    switch (i) {
                        // Column 0 is read as longitude and column 1 as latitude.
                        case 0: lng = c; break;
                        case 1: lat = c; break;
                        case 4: title = c; break;
                        case 15: actualAddress = c.equals("") ? "No Data" : c; break;
                        case 16: city = c.equals("") ? "No Data" : c; break;
                        case 17: county = c.equals("") ? "No Data" : c; break;
                        case 18: state = c.equals("") ? "No Data" : c; break;
                        case 24: structureType = c.equals("") ? "No Data" : c; break;
                        case 28: url = c.equals("") ? "No Data" : c; break;
                    }
                    i++;
                }
                // Builds the multi-line info text for the info window, ending with a trailing
                // newline.
                String info = " Address : " + actualAddress +
                        " \n City : " + city +
                        " \n County : " + county +
                        " \n State : " + state +
                        " \n StructType : " + structureType +
                        " \n URL : " + url +
                        " \n";
                // All four lists are appended together so the drawing step can use one index for
                // all of them.
                titleTokens.add(title);
                latTokens.add(lat);
                lngTokens.add(lng);
                infoTokens.add(info);
            }
        } finally {
            // Closing the CSV reader in finally also closes the raw resource stream under it,
            // whether the loop ends normally or by exception.
            csvReader.close();
        }

        runOnUiThread(() -> {
            // The map is cleared before the CSV records are drawn, so markers from any earlier
            // load are removed.
            map.clear();
            int i = 0;
            for (String  markerInfo : infoTokens) {
                MarkerOptions markerOptions = new MarkerOptions();
                // The latitude must also be longer than 2 characters. "" or "0" are skipped
                // without parsing, while "40.7" goes on. The longitude has no length test.
                if (latTokens.get(i) != null && lngTokens.get(i) != null && latTokens.get(i).length() > 2) {
                    try {
                        double latitude = Double.parseDouble(latTokens.get(i));
                        double longitude = Double.parseDouble(lngTokens.get(i));
                        markerOptions.position(new LatLng(latitude, longitude)).title(titleTokens.get(i));
                        House house = new House(latitude, longitude, titleTokens.get(i), markerInfo);
                        mClusterManager.addItem(house);
                    } catch (NumberFormatException e) {
                        // The log shows the record index, so the bad row can be found among the
                        // data rows, counted from zero after the header.
                        Log.d(TAG, "NumberFormatException occured" + i);
                        i++;
                        continue;
                    }
                }
                i++;
            }
            // Redraws the clusters once after all CSV records are added.
            mClusterManager.cluster();
        });
    }
    ///////////////// US AREA /////////////////

    private boolean getAdvertiseEnabled() {

        // An empty default means no ad was opened yet, so the first run always shows ads.
        String savedDate = getSharedPreferences(SPBadActivity, MODE_PRIVATE).getString
                (SPBadActivity,"");
        // Today's date is formatted in the device time zone with the same yyyyMMdd pattern used
        // when saving, so equal strings mean the same calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis()); // 현재시간을 받아옴
        String today = formatter.format(curDate); // Date형식을 yyyyMMdd 형식으로 바꿔줌.

        if (savedDate.equals(today)) {  // 오늘 클릭이 이미 있었다. 나가.
            Log.d(TAG, "Already clicked advertisement today. Do not display AD.");
            // GONE hides the ad frame and gives its space back to the layout for the rest of this
            // activity's life.
            FrameLayout banner = findViewById(R.id.frameAd);
            banner.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }



    /**
     * Reads the raw wifi resource into one string, parses it as JSON and builds a GeoJSON layer on
     * a worker thread. The layer is put on the map only in onPostExecute, which runs on the UI
     * thread.
     */
    private class FileloadGeoJsonFile extends AsyncTask<String, Void, GeoJsonLayer> {


        @Override
        protected GeoJsonLayer doInBackground(String... params) {
            try {

                StringBuilder sb = new StringBuilder();

                // Lines are joined without separators. JSON treats line breaks between tokens as
                // whitespace, so dropping them leaves the structure intact.
                BufferedReader bufferedReader = new  BufferedReader(
                        new InputStreamReader(getResources().openRawResource(R.raw.wifi)));
                String temp;

                int lineCount = 0;
                while ((temp = bufferedReader.readLine()) != null)
                {
                    // The line count is used only for the log below.
                    sb.append(temp); lineCount++;
                }
                Log.d(TAG, "[GEOJSON] final count = " + lineCount);
                bufferedReader.close();

                // Building the layer does not draw it; addLayerToMap in addGeoJsonLayerToMap does.
                return new GeoJsonLayer(map, new JSONObject(sb.toString()));

            } catch (IOException ioe) {
                Log.e(TAG, "GeoJSON file could not be read");
            } catch (JSONException je) {
                Log.e(TAG, "GeoJSON file could not be converted to a JSONObject");
            }
            // A read or parse failure returns null, and onPostExecute then adds nothing.
            return null;
        }

        @Override
        protected void onPostExecute(GeoJsonLayer layer) {
            if (layer != null) {
                addGeoJsonLayerToMap(layer);
            }
        }
    }



    /**
     * Same flow as the file loader, but reads the document from the URL given as the first execute
     * argument.
     */
    private class DownloadGeoJsonFile extends AsyncTask<String, Void, GeoJsonLayer> {

        @Override
        protected GeoJsonLayer doInBackground(String... params) {
            try {

                int lineCount = 0;

                // Open a stream from the URL
                InputStream stream = new URL(params[0]).openStream();

                String line = "";
                StringBuilder result = new StringBuilder();
                // The reader uses the platform default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                while ((line = reader.readLine()) != null) {
                    // Read and save each line of the stream
                    result.append(line);
                    lineCount++;
                }
                Log.d(TAG, "[GEOJSON] final count = " + lineCount);

                // Close the stream
                reader.close();
                stream.close();

                // Parses the whole downloaded text as one JSON object. Malformed input falls into
                // the JSONException branch and returns null.
                return new GeoJsonLayer(map, new JSONObject(result.toString()));

            } catch (IOException e) {
                Log.e(TAG, "GeoJSON file could not be read");
            } catch (JSONException e) {
                Log.e(TAG, "GeoJSON file could not be converted to a JSONObject");
            }
            return null;
        }

        @Override
        protected void onPostExecute(GeoJsonLayer layer) {
            if (layer != null) {
                addGeoJsonLayerToMap(layer);
            }
        }
    }



    /**
     * Starts the ads SDK and requests a banner for the layout's AdMob view. The load finishes
     * asynchronously, so the listener set right after loadAd is in place before any callback
     * arrives.
     */
    void initAdmobView() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.admobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d(TAG, "onAdLoaded");
            }

            // On failure, bAdmob is set to false, the AdMob view is paused and hidden, and the
            // Vungle banner is tried. INVISIBLE keeps the view's space in the layout.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d(TAG, "onAdFailedToLoad" + adError.toString());
                // Logs the configured app and ad unit ids next to the error, to help diagnose load
                // failures.
                Log.d(TAG, getString(R.string.mobileads_app_id) + "," + getString(R.string.banner_ad_unit_id_no_1));
                    bAdmob = false;
                    if (mAdView != null) { mAdView.pause(); mAdView.setVisibility(View.INVISIBLE);}
                    Log.d(TAG, "Pause adview and init mopub.");
                initVungle();
            }

            // Opening an ad records today's date and removes the banner. On the next launch the
            // same day, getAdvertiseEnabled returns false and no ad is built; on a later day the
            // dates differ and ads return.
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d(TAG, "onAdOpened");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date curDate = new Date(System.currentTimeMillis()); // 현재시간을 받아옴
                String today = formatter.format(curDate); // Date형식을 yyyyMMdd 형식으로 바꿔줌.
                SharedPreferences pref = getSharedPreferences(SPBadActivity, MODE_PRIVATE);
                String savedDate = pref.getString(SPBadActivity,"");
                // The date is written only when it changes, so opening several ads in one day does
                // not write again.
                if (!savedDate.equals(today)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(SPBadActivity,today);
                    editor.apply();
                    Log.d(TAG, "saveDate value = " + today);
                }

                // destroy() frees the AdView, and both the view and its frame are set to GONE so
                // they take no space.
                if (mAdView != null) { mAdView.destroy(); mAdView.setVisibility(View.GONE); FrameLayout banner = findViewById(R.id.frameAd); banner.setVisibility(View.GONE);}
                Log.d(TAG, "Pause adview and save today.");
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
            }
        });
    }

    /**
     * Must run on the UI thread, as it does from onPostExecute. A feature without a "title"
     * property shows "Feature clicked: null".
     */
    private void addGeoJsonLayerToMap(GeoJsonLayer layer) {
        layer.addLayerToMap();
        layer.setOnFeatureClickListener(new GeoJsonLayer.GeoJsonOnFeatureClickListener() {
            @Override
            public void onFeatureClick(Feature feature) {
                // Set the title of the Toast with the "title" property of the Feature
                String title = feature.getProperty("title");
                Toast.makeText(getApplicationContext(), "Feature clicked: " + title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Color the markers based on their magnitude
    private void addColorsToMarkers(GeoJsonLayer layer) {
        // Iterate over all the features stored in the layer
        for (GeoJsonFeature feature : layer.getFeatures()) {
            // A missing magnitude would make parseDouble throw, so such features keep their
            // default style.
            if( feature.getProperty("mag") == null) continue;

            // Check if the place property exists
            if (feature.hasProperty("place")) {
                double magnitude = Double.parseDouble(feature.getProperty("mag"));

                // Get a default marker tinted by the magnitude
                BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(magnitudeToColor(magnitude));

                // Create a new point style
                GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();

                // Set options for the point style
                pointStyle.setIcon(icon);

                pointStyle.setTitle("Magnitude of " + magnitude);
                pointStyle.setSnippet("Earthquake occured " + feature.getProperty("place"));

                // Assign the point style to the feature
                feature.setPointStyle(pointStyle);
            }
        }
    }

    /**
     * moPubView is assigned only in bannerAd, so it is null unless the MoPub banner was loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moPubView != null) {
            moPubView.destroy();
        }

    }

    /**
     * The placement id is read before init because the load callback uses it. The banner load
     * starts only after the SDK reports success.
     */
    private void initVungle() {
        String appID = getString(R.string.vungleAppId);

        vunglePlacementId = getString(R.string.vungleBannerId);

        Vungle.init(appID, getApplicationContext() ,new InitCallback() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "init Vungle success");
                // Initialization has succeeded and SDK is ready to load an ad
                bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                // The load result arrives in vungleLoadAdCallback, which adds the banner to the ad
                // frame.
                Banners.loadBanner(vunglePlacementId, bannerAdConfig, vungleLoadAdCallback);
            }

            @Override
            public void onError(VungleException exception) {
                Log.d(TAG, "Vungle SDK Init Error : "  + exception.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        });
    }

    /**
     * Shared between loadBanner and getBanner. The BANNER size set in onSuccess must match the
     * size checked by canPlayAd.
     */
    final BannerAdConfig bannerAdConfig = new BannerAdConfig(); // Use this instance to configure the Vungle Banner Ad for this placement

    // Adds the banner to the ad frame once it has been loaded
    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {

            // The banner is added only if the SDK reports a playable BANNER-size ad for the
            // placement.
            boolean isAdReadyToPlay = Banners.canPlayAd(vunglePlacementId, AdConfig.AdSize.BANNER);
            if(isAdReadyToPlay){
                // Fetches the banner for the same placement string that was loaded, with
                // vunglePlayAdCallback receiving its playback events.
                VungleBanner vungleBanner = Banners.getBanner(getString(R.string.vungleBannerId), bannerAdConfig, vunglePlayAdCallback);
                FrameLayout frameLayout = findViewById(R.id.frameAd);
                // The banner is placed in the frame that getAdvertiseEnabled hides on days when an
                // ad was already opened.
                frameLayout.addView(vungleBanner);
            } else {
                Log.d(TAG, "Vungle can't play ad");
            }

        }

        @Override
        public void onError(String id, VungleException exception) {
            // A load failure is only logged and no banner is shown.
            Log.d(TAG, "Vungle can't load ad." + exception.getLocalizedMessage());
        }
    };


    // Logs the playback events of the banner
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(final String placementReferenceID) {

            Log.d(TAG, "Vungle PlayAdCallback - onAdStart" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);

            // Called when an ad is about to be opened on the screen
        }

        @Override
        public void onAdViewed(String placementReferenceID) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdViewed" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);
            // Called when an ad has been viewed
        }

        @Override
        public void onAdEnd(final String placementReferenceID, final boolean completed,  final boolean isCTAClicked) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdEnd" +
                    "\n\tPlacement Reference ID = " + placementReferenceID +
                    "\n\tView Completed = " + completed +
                    "\n\tDownload Clicked = " + isCTAClicked);

            // Called when an ad has closed on the screen
        }

        @Override
        public void onAdEnd(String placementReferenceID) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdEnd" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);
        }

        @Override
        public void onAdClick(String placementReferenceID) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdClick" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);
            // Called when an ad has been clicked
        }

        @Override
        public void onAdRewarded(String placementReferenceID) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdRewarded" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);
        }

        @Override
        public void onAdLeftApplication(String placementReferenceID) {
            Log.d(TAG, "Vungle PlayAdCallback - onAdLeftApplication" +
                    "\n\tPlacement Reference ID = " + placementReferenceID);
        }

        @Override
        public void creativeId(String creativeId) {
            Log.d(TAG, "Vungle PlayAdCallback - creativeId" +
                    "\n\tCreative ID = " + creativeId);
        }

        @Override
        public void onError(final String placementReferenceID, VungleException vungleException) {
            Log.d(TAG, "Vungle PlayAdCallback - onError" +
                    "\n\tPlacement Reference ID = " + placementReferenceID +
                    "\n\tError = " + vungleException.getLocalizedMessage());
            // Called when the ad failed to play
        }
    };


    /**
     * Returns early while bAdmob is true, so the MoPub SDK starts only after the AdMob banner has
     * failed to load.
     */
    void initMoPub() {
        if (bAdmob) {
            Log.d(TAG, "initMoPub return because of bAdMob true.");
            return;
        }

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopubBannerId)).build();
        // Initialization is asynchronous. The listener from initSdkListener loads the banner once
        // it finishes.
        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());
        Log.d(TAG, "initMoPub loadAd ");
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Runs once the SDK reports it is ready, so the view is only loaded after
                // initialization.
                bannerAd();
            }
        };
    }




    void bannerAd() {


        // Kept in the field so onDestroy can destroy the view.
        moPubView = findViewById(R.id.adMoPubView);
        moPubView.setAdUnitId(getString(R.string.mopubBannerId));
        moPubView.loadAd();
    }

    // Maps an earthquake magnitude to a marker hue
    private static float magnitudeToColor(double magnitude) {
        // Thresholds map magnitude to the standard hue scale: below 1.0 gives 180 (cyan), 1.0 up
        // to 2.5 gives 120 (green), 2.5 up to 4.5 gives 60 (yellow), and 4.5 or more gives 0
        // (red). For example, exactly 2.5 fails the second test and returns 60.
        if( magnitude < 1.0) {
            return 180.0F;
        } else if(magnitude < 2.5) {
            return 120.0F;
        } else if(magnitude < 4.5) {
            return 60.0F;
        } else {
            return 0.0F;
        }
    }


}
