// Stand-in for the Google Play services app's presence, which the host (a phone) provides and
// Robolectric lacks: a Robolectric shadow, registered in robolectric.properties, that answers
// the client libraries' availability check with SUCCESS (0). See LocationHost.
package stubs;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesAvailability {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Ignores minApkVersion, which the real check compares with the version of the installed
        // services app.
        return 0;
    }
}
