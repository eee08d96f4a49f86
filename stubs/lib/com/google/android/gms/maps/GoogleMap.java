/*
 * A plain stand-in for Google Maps' GoogleMap: keeps the camera position, the markers on it and the my-location flag;
 * no map is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	LatLng target;
	float zoom;
	boolean myLocationEnabled;
	final List<Marker> markers = new ArrayList<Marker>();

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		zoom = update.zoom;
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers);
		markers.add(m);
		return m;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
