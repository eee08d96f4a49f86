/* A plain stand-in for Google Maps' Marker: remove() takes it off the map it was added to. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> owner;

	public Marker(List<Marker> owner) {
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
