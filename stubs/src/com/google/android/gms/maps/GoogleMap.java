// Stand-in for the maps library: the map is a renderer and a Play services service, not had here; see README.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map shown as a plain list: one row (title, snippet) per marker; a tap on a row stands for a
 * tap on that marker's info window.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final ArrayAdapter<Marker> markers;
    private final Context context;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;

    GoogleMap(ListView view) {
        context = view.getContext();
        markers = new ArrayAdapter<Marker>(context, android.R.layout.simple_list_item_1);
        view.setAdapter(markers);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(markers.getItem(position));
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** There is nothing to animate: the camera is at its target at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) callback.onFinish();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Throws while the my-location layer is off; with it on, the device's last network fix (null before one). */
    public Location getMyLocation() {
        if (!myLocationEnabled) throw new IllegalStateException("My Location layer not enabled");
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
