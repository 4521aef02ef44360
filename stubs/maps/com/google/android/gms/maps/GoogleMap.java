// Stand-in for Google Maps' GoogleMap, which no registry serves here. It draws no map: it keeps the
// camera and markers it is given, and its my-location layer follows Android's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private final LocationListener fixes = this::onLocationChanged;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private Location myLocation;
    private OnMyLocationChangeListener listener;
    private CameraUpdate camera;

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void onLocationChanged(Location location) {
        myLocation = location;
        if (listener != null)
            listener.onMyLocationChange(location);
    }

    /**
     * Google Maps throws SecurityException when no location permission has been granted; this stub
     * checks no permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes, Looper.getMainLooper());
        else
            locationManager.removeUpdates(fixes);
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.listener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Google Maps returns the Marker it draws; this stub returns nothing and only records the
     * options.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** The last camera update given, for a run to read back. */
    public CameraUpdate getCamera() {
        return camera;
    }

    /** The markers added, for a run to read back. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
