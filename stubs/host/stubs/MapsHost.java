// Stand-in for the Google Play services map renderer, which the host (a phone with the Play
// services app) provides and Robolectric lacks. It is not a maps library: the real
// play-services-maps client and android-maps-utils run on top of it. Installed by the host side
// (test set-up, the start example), never by app code: install() puts its creator where the
// client looks first. It delivers a GoogleMap through the client's getMapAsync, keeps the camera,
// the markers and the listeners the map is given, answers the projection over a fixed viewport
// and the UI settings, fires camera idle after each camera move, and does what a finger does:
// show a marker's info window and tap it.
package stubs;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class MapsHost {

    /** The viewport the projection works over, in pixels. */
    public static final int WIDTH = 320, HEIGHT = 470;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MapState map;

    private MapsHost() {
    }

    /** Makes a new renderer the one the maps client uses; call it before each activity start. */
    public static MapsHost install() {
        MapsHost host = new MapsHost();
        zzf creator = proxy(zzf.class, (name, args) -> {
            switch (name) {
                case "zzd": return 1; // the legacy renderer
                case "zze": return proxy(ICameraUpdateFactoryDelegate.class, MapsHost::cameraUpdate);
                case "zzf": return host.fragment();
                case "zzj": return proxy(zzi.class, (n, a) -> ObjectWrapper.wrap(n));
                default: return null;
            }
        });
        try {
            Field field = zzca.class.getDeclaredField("zzc");
            field.setAccessible(true);
            field.set(null, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return host;
    }

    /** The map last delivered, or null before getMapAsync has answered. */
    public MapState map() {
        return map;
    }

    private static Object cameraUpdate(String name, Object[] args) {
        // An update is the position it leads to.
        if (!name.equals("newLatLngZoom")) throw new UnsupportedOperationException("camera update " + name);
        return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (float) args[1], 0, 0));
    }

    private IMapFragmentDelegate fragment() {
        MapState state = new MapState();
        return proxy(IMapFragmentDelegate.class, (name, args) -> {
            switch (name) {
                case "onCreateView":
                    LayoutInflater inflater = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return ObjectWrapper.wrap(new FrameLayout(inflater.getContext()));
                case "getMapAsync":
                    main.post(() -> {
                        map = state;
                        try {
                            ((zzar) args[0]).zzb(state.delegate);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default: return null;
            }
        });
    }

    /** One marker on the map, as the renderer keeps it. */
    public static final class MapMarker {
        public final String id;
        public LatLng position;
        public String title, snippet;
        public boolean visible;
        Object tag;
        zzx delegate;

        MapMarker(String id) {
            this.id = id;
        }
    }

    /** What one map holds: camera, markers, listeners, settings. */
    public final class MapState {
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public boolean myLocationEnabled;
        public final Map<String, Object> uiSettings = new HashMap<>();
        private final List<MapMarker> markers = new ArrayList<>();
        private zzp cameraIdleListener;
        private com.google.android.gms.maps.internal.zzi infoWindowAdapter;
        private zzad infoWindowClickListener;
        private int nextId;
        final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, this::answer);
        private final IUiSettingsDelegate settings = proxy(IUiSettingsDelegate.class, (name, args) -> {
            // A setting read before it is set answers false, through the proxy's zero default,
            // while the real UiSettings starts with most gestures and controls on.
            if (name.startsWith("set")) uiSettings.put(name.substring(3), args[0]);
            return name.startsWith("is") ? uiSettings.get(name.substring(2)) : null;
        });
        private final IProjectionDelegate projection = proxy(IProjectionDelegate.class, (name, args) -> {
            switch (name) {
                case "toScreenLocation": return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                case "fromScreenLocation": {
                    Point p = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return fromScreen(p.x, p.y);
                }
                case "getVisibleRegion": {
                    // The viewport is always 320 by 470 pixels whatever size the map view has,
                    // while the real projection follows the view's measured size.
                    LatLng nearLeft = fromScreen(0, HEIGHT), nearRight = fromScreen(WIDTH, HEIGHT);
                    LatLng farLeft = fromScreen(0, 0), farRight = fromScreen(WIDTH, 0);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                }
                default: return null;
            }
        });

        /** The markers now on the map and visible. */
        public List<MapMarker> markers() {
            List<MapMarker> shown = new ArrayList<>();
            for (MapMarker m : markers) if (m.visible) shown.add(m);
            return shown;
        }

        /** Moves the camera as a finger does; camera idle follows. */
        public void moveCamera(LatLng target, float zoom) {
            moveTo(new CameraPosition(target, zoom, 0, 0));
        }

        /** Shows the marker's info window: the adapter's window, else its contents, else null. */
        public View showInfoWindow(MapMarker marker) throws android.os.RemoteException {
            // With no adapter set this gives null, where the real map draws its default window
            // showing the title and snippet.
            if (infoWindowAdapter == null) return null;
            View window = ObjectWrapper.unwrap(infoWindowAdapter.zzc(marker.delegate));
            return window != null ? window : ObjectWrapper.unwrap(infoWindowAdapter.zzb(marker.delegate));
        }

        /** Taps the marker's info window. */
        public void tapInfoWindow(MapMarker marker) throws android.os.RemoteException {
            if (infoWindowClickListener != null) infoWindowClickListener.zzb(marker.delegate);
        }

        private void moveTo(CameraPosition position) {
            camera = position;
            main.post(() -> {
                try {
                    if (cameraIdleListener != null) cameraIdleListener.zzb();
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        private Object answer(String name, Object[] args) {
            switch (name) {
                case "getCameraPosition": return camera;
                case "moveCamera":
                // animateCamera lands at once, with no animation and no callback run, where
                // GoogleMap animates over time and reports to its callback.
                case "animateCamera":
                    moveTo(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                // Zoom limits are fixed at 2 to 21, while the real map's maximum depends on the
                // map type and the place shown.
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                case "getProjection": return projection;
                case "getUiSettings": return settings;
                case "setMyLocationEnabled": myLocationEnabled = (boolean) args[0]; return null;
                case "isMyLocationEnabled": return myLocationEnabled;
                case "setOnCameraIdleListener": cameraIdleListener = (zzp) args[0]; return null;
                case "setInfoWindowAdapter": infoWindowAdapter = (com.google.android.gms.maps.internal.zzi) args[0]; return null;
                case "setOnInfoWindowClickListener": infoWindowClickListener = (zzad) args[0]; return null;
                case "clear": markers.clear(); return null;
                case "addMarker": return addMarker((MarkerOptions) args[0]);
                // Calls not listed, such as adding polylines or circles, do nothing and answer
                // null or zero, where the real map draws them and returns their objects.
                default: return null;
            }
        }

        private zzx addMarker(MarkerOptions options) {
            MapMarker m = new MapMarker("m" + nextId++);
            m.position = options.getPosition();
            m.title = options.getTitle();
            m.snippet = options.getSnippet();
            m.visible = options.isVisible();
            markers.add(m);
            m.delegate = proxy(zzx.class, (name, args) -> {
                switch (name) {
                    case "zzg": return m.id.hashCode();
                    case "zzh": return ObjectWrapper.wrap(m.tag);
                    case "zzi": return m.position;
                    case "zzj": return m.id;
                    case "zzk": return m.snippet;
                    case "zzl": return m.title;
                    case "zzn": markers.remove(m); return null;
                    case "zzu": m.position = (LatLng) args[0]; return null;
                    case "zzw": m.snippet = (String) args[0]; return null;
                    case "zzx": m.tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                    case "zzy": m.title = (String) args[0]; return null;
                    case "zzz": m.visible = (boolean) args[0]; return null;
                    case "zzC": return args[0] == m.delegate;
                    case "zzG": return m.visible;
                    default: return null;
                }
            });
            return m.delegate;
        }

        // Web Mercator over a world of 256 * 2^zoom pixels, the camera target at the viewport's centre.
        private double world() {
            return 256 * Math.pow(2, camera.zoom);
        }

        private double[] worldPoint(LatLng p) {
            double sin = Math.sin(Math.toRadians(p.latitude));
            return new double[]{(p.longitude + 180) / 360 * world(),
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world()};
        }

        Point toScreen(LatLng p) {
            double[] c = worldPoint(camera.target), q = worldPoint(p);
            return new Point((int) Math.round(q[0] - c[0] + WIDTH / 2.0), (int) Math.round(q[1] - c[1] + HEIGHT / 2.0));
        }

        LatLng fromScreen(double x, double y) {
            double[] c = worldPoint(camera.target);
            double wx = c[0] + x - WIDTH / 2.0, wy = c[1] + y - HEIGHT / 2.0;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world())))), wx / world() * 360 - 180);
        }
    }

    /** An object of the given Binder interface whose calls go to answer; unanswered primitives are zero. */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            Object result = answer.apply(method.getName(), args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return Array.get(Array.newInstance(returns, 1), 0);
            }
            return result;
        }));
    }
}
