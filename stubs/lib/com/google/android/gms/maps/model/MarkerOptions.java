/* A plain stand-in for Google Maps' MarkerOptions: the position of a marker to add. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
