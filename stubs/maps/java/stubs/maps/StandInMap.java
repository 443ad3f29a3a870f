package stubs.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google map, a renderer that never arrives under Robolectric (no Google Play
 * services). It is a real {@link GoogleMap}, built on its public GoogleMap(IGoogleMapDelegate)
 * constructor, whose delegate keeps the markers, polylines, circles and the camera in memory and
 * hands back working Marker/Polyline/Circle objects. Camera moves call the camera listeners on the
 * main looper, as the map does. Nothing is drawn.
 */
public final class StandInMap implements InvocationHandler {

    /** One map object (marker, polyline, circle, ...): its properties by name, kept as set. */
    public static final class Shape implements InvocationHandler {
        public final String kind;
        public final String id;
        public final Map<String, Object> properties = new HashMap<>();
        public boolean removed;

        Shape(String kind, String id) {
            this.kind = kind;
            this.id = id;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "remove": removed = true; return null;
                case "getId": return id;
                case "asBinder": return null;
                case "hashCode": case "zzj": if (args == null) return id.hashCode(); break;
                case "equals": return proxy == args[0];
                case "toString": return kind + id + properties;
                case "showInfoWindow": properties.put("InfoWindowShown", true); return null;
                case "hideInfoWindow": properties.put("InfoWindowShown", false); return null;
                default: break;
            }
            if (args != null && args.length == 1 && method.getReturnType() == boolean.class) {
                return proxy == args[0];
            }
            if (name.startsWith("set") && args != null) {
                properties.put(name.substring(3), args.length == 1 ? args[0] : args);
                return null;
            }
            if (name.startsWith("get") || name.startsWith("is")) {
                Object value = properties.get(name.substring(name.startsWith("get") ? 3 : 2));
                return value != null ? value : defaultValue(method.getReturnType());
            }
            return defaultValue(method.getReturnType());
        }
    }

    private static final double SCREEN_WIDTH = 1080, SCREEN_HEIGHT = 1920;
    private static int ids;

    public final List<Shape> shapes = new ArrayList<>();
    public final Map<String, Object> listeners = new HashMap<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public GoogleMap map;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A new map, with the camera and bitmap factories of the maps library made ready. */
    public static StandInMap create() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, new CameraFactory()));
        // Every bitmap descriptor here only wraps the name of the factory method and ignores its
        // arguments, so no image is loaded or checked. The real factory loads the image.
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
        StandInMap standIn = new StandInMap();
        standIn.map = new GoogleMap(proxy(IGoogleMapDelegate.class, standIn));
        return standIn;
    }

    /** The markers that are on the map now. */
    public List<Shape> markers() {
        List<Shape> list = new ArrayList<>();
        for (Shape shape : shapes) if (!shape.removed && shape.kind.equals("m")) list.add(shape);
        return list;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "addMarker": return add("m", method, "Position", ((MarkerOptions) args[0]).getPosition(),
                    "Title", ((MarkerOptions) args[0]).getTitle(), "Visible", ((MarkerOptions) args[0]).isVisible(),
                    "Rotation", ((MarkerOptions) args[0]).getRotation(), "Alpha", ((MarkerOptions) args[0]).getAlpha());
            case "addPolyline": return add("pl", method, "Points", new ArrayList<>(((PolylineOptions) args[0]).getPoints()),
                    "Color", ((PolylineOptions) args[0]).getColor(), "Width", ((PolylineOptions) args[0]).getWidth(),
                    "Visible", ((PolylineOptions) args[0]).isVisible(), "ZIndex", ((PolylineOptions) args[0]).getZIndex());
            case "addCircle": return add("c", method, "Center", ((CircleOptions) args[0]).getCenter(),
                    "Radius", ((CircleOptions) args[0]).getRadius(), "Visible", ((CircleOptions) args[0]).isVisible());
            // Polygons, ground overlays and tile overlays are recorded as bare shapes, and their
            // options are dropped.
            case "addPolygon": case "addGroundOverlay": case "addTileOverlay":
                return add(name, method);
            case "clear": for (Shape s : shapes) s.removed = true; return null;
            case "getCameraPosition": return camera;
            // A move here, animated or not, takes effect at once. The duration and any cancelable
            // callback are ignored, so onFinish is never called, unlike on the real map, which
            // animates the move and reports when it ends.
            case "moveCamera": case "animateCamera": case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                moveTo((CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "getProjection": return proxy(com.google.android.gms.maps.internal.IProjectionDelegate.class, this::project);
            // The UI settings are only recorded here and change nothing, because nothing is drawn.
            case "getUiSettings": return proxy(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, new Shape("ui", "ui"));
            // The zoom limits here are fixed at 2 and 21. On the real map they depend on the map
            // type and the location.
            case "getMaxZoomLevel": return 21f;
            case "getMinZoomLevel": return 2f;
            case "asBinder": return null;
            case "hashCode": return System.identityHashCode(this);
            case "equals": return proxy == args[0];
            case "toString": return "StandInMap" + camera;
            default: break;
        }
        if (name.startsWith("set") && name.endsWith("Listener") || name.startsWith("setOn")) {
            listeners.put(name.substring(3), args[0]);
        }
        return defaultValue(method.getReturnType());
    }

    private Object add(String kind, Method method, Object... properties) {
        Shape shape = new Shape(kind, kind + (ids++));
        for (int i = 0; i + 1 < properties.length; i += 2) shape.properties.put((String) properties[i], properties[i + 1]);
        shapes.add(shape);
        return method.getReturnType().isInterface() ? proxy(method.getReturnType(), shape) : null;
    }

    private void moveTo(CameraPosition target) {
        camera = target;
        main.post(() -> {
            // The listeners run once, as a single batch after the move, and the move-started
            // reason is always 3, whatever caused the move. The real map calls onCameraMove again
            // and again while an animation runs.
            call("OnCameraMoveStartedListener", "onCameraMoveStarted", 3);
            call("OnCameraMoveListener", "onCameraMove");
            call("OnCameraChangeListener", "onCameraChange", camera);
            call("OnCameraIdleListener", "onCameraIdle");
        });
    }

    private void call(String listener, String method, Object... args) {
        Object l = listeners.get(listener);
        if (l == null) return;
        for (Method m : l.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.invoke(l, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /** Degrees per screen pixel at the camera's zoom (256 px tiles). */
    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, camera.zoom));
    }

    private Object project(Object proxy, Method method, Object[] args) {
        double d = degreesPerPixel();
        LatLng c = camera.target;
        switch (method.getName()) {
            case "fromScreenLocation": {
                Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return new LatLng(c.latitude - (p.y - SCREEN_HEIGHT / 2) * d, c.longitude + (p.x - SCREEN_WIDTH / 2) * d);
            }
            case "toScreenLocation": {
                LatLng l = (LatLng) args[0];
                return ObjectWrapper.wrap(new Point((int) Math.round(SCREEN_WIDTH / 2 + (l.longitude - c.longitude) / d),
                        (int) Math.round(SCREEN_HEIGHT / 2 - (l.latitude - c.latitude) / d)));
            }
            case "getVisibleRegion": {
                LatLng sw = new LatLng(c.latitude - SCREEN_HEIGHT / 2 * d, c.longitude - SCREEN_WIDTH / 2 * d);
                LatLng ne = new LatLng(c.latitude + SCREEN_HEIGHT / 2 * d, c.longitude + SCREEN_WIDTH / 2 * d);
                return new VisibleRegion(new LatLng(sw.latitude, sw.longitude), new LatLng(sw.latitude, ne.longitude),
                        new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
            }
            default: return defaultValue(method.getReturnType());
        }
    }

    /** The camera updates: each is the camera position it leads to, computed from the current one. */
    private static final class CameraFactory implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            CameraPosition now = last != null ? last.camera : new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
            CameraPosition next;
            switch (method.getName()) {
                case "newLatLng": next = new CameraPosition((LatLng) args[0], now.zoom, now.tilt, now.bearing); break;
                case "newLatLngZoom": next = new CameraPosition((LatLng) args[0], (Float) args[1], now.tilt, now.bearing); break;
                case "newCameraPosition": next = (CameraPosition) args[0]; break;
                case "newLatLngBounds": case "newLatLngBoundsWithSize": {
                    LatLngBounds b = (LatLngBounds) args[0];
                    double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
                    // Padding and the width and height arguments are ignored here. The zoom comes
                    // from the fixed screen width with a margin of 1.2.
                    float zoom = span <= 0 ? 21f : (float) Math.min(21, Math.log(360.0 / span * SCREEN_WIDTH / 256 / 1.2) / Math.log(2));
                    next = new CameraPosition(b.getCenter(), zoom, now.tilt, now.bearing);
                    break;
                }
                // Zoom changes here are not clamped to the minimum and maximum zoom, and
                // zoomByWithFocus ignores its focus point. The real map clamps the zoom.
                case "zoomIn": next = new CameraPosition(now.target, now.zoom + 1, now.tilt, now.bearing); break;
                case "zoomOut": next = new CameraPosition(now.target, now.zoom - 1, now.tilt, now.bearing); break;
                case "zoomTo": next = new CameraPosition(now.target, (Float) args[0], now.tilt, now.bearing); break;
                case "zoomBy": case "zoomByWithFocus":
                    next = new CameraPosition(now.target, now.zoom + (Float) args[0], now.tilt, now.bearing); break;
                case "scrollBy": {
                    double d = 360.0 / (256 * Math.pow(2, now.zoom));
                    next = new CameraPosition(new LatLng(now.target.latitude - (Float) args[1] * d,
                            now.target.longitude + (Float) args[0] * d), now.zoom, now.tilt, now.bearing);
                    break;
                }
                default: return defaultValue(method.getReturnType());
            }
            return ObjectWrapper.wrap(next);
        }
    }

    private static StandInMap last;

    {
        last = this;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(StandInMap.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }
}
