// Stand-in for the maps library: the map is a renderer and a Play services service, not had here; see README.
package com.google.android.gms.maps;

import android.location.Location;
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
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;

    GoogleMap(ListView view) {
        markers = new ArrayAdapter<Marker>(view.getContext(), android.R.layout.simple_list_item_1);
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

    /** Throws while the my-location layer is off; with it on there is no device fix: null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) throw new IllegalStateException("My Location layer not enabled");
        return null;
    }
}
