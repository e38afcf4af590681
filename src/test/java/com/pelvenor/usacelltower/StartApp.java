/*
 * Launches MainActivity once under Robolectric, as the launcher's main intent would, after
 * installing the map and location hosts, then prints the activities opened, the view tree of the
 * map screen, the camera and the markers. Its single test asserts nothing; the output is for
 * reading.
 */
package com.pelvenor.usacelltower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocationHost;
import stubs.MapsHost;

/**
 * The start example, not part of the test run: does the host's part (installs the Play services
 * stand-ins from stubs/), launches MainActivity as the launcher does, and prints what the user
 * would see.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MapsHost host = MapsHost.install();
        LocationHost.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // About 1 s of idling, 50 rounds of 20 ms, lets the splash start and the map arrive before
        // anything prints.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Activities opened:");
        System.out.println("  " + activity.getComponentName().getShortClassName());
        // Intents that name no class print their action instead of a class name.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()));
        }
        System.out.println("Map screen:");
        print(activity.findViewById(android.R.id.content), "  ");

        MapsHost.MapState map = host.map();
        // Waits up to another second for the first markers before printing the camera.
        for (int i = 0; i < 50 && map.markers().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Camera: " + map.camera.target + " zoom " + map.camera.zoom);
        System.out.println("Markers:");
        for (MapsHost.MapMarker m : map.markers()) System.out.println("  " + m.title + " at " + m.position);
    }

    private static void print(View view, String indent) {
        // A view without an id prints no # part; getResourceEntryName gives the bare name, without
        // the package and type.
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Visible views print bare; GONE prints as gone and any other state as invisible.
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
