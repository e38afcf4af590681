// Stand-in for the Google Play services app's fused location service, which the host (a phone)
// provides and Robolectric lacks. Installed by the host side, never by app code: install() makes
// the service bindable, and the client's getLastLocation() is answered with the device's last
// known location that the run sets (none unless set). The client library keeps its connection in
// a static singleton, so one service stands for the whole sandbox and only its answer changes.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.internal.location.zzo;

public final class LocationHost {

    private static Location lastLocation;
    private static IBinder broker;

    private LocationHost() {
    }

    /** Makes the location service bindable in this application, with no last location. */
    public static void install(Application app) {
        lastLocation = null;
        if (broker == null) broker = newBroker();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms",
                "com.google.android.location.internal.GoogleLocationManagerService"), broker);
    }

    /** Sets the device's last known location, or none. */
    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    private static IBinder newBroker() {
        Binder service = new Binder();
        // Only the last-location call answers; every other service call gets null or zero, so a
        // request for location updates never delivers a fix, unlike the real fused provider.
        service.attachInterface(MapsHost.proxy(zzo.class, (name, args) -> "zzd".equals(name) ? lastLocation : null),
                "com.google.android.gms.location.internal.IGoogleLocationManagerService");
        Binder broker = new Binder();
        broker.attachInterface(MapsHost.proxy(IGmsServiceBroker.class, (name, args) -> {
            try {
                ((IGmsCallbacks) args[0]).onPostInitComplete(0, service, null);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }), "com.google.android.gms.common.internal.IGmsServiceBroker");
        return broker;
    }
}
