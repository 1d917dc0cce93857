/*
 * Copies a Maps LatLng's two coordinates into plain double fields so a position can be
 * Java-serialized; the LatLng constructor delegates to the two-double one.
 */
package cz.seltevex.sluzby.core.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A map position that can travel in an Intent.
 */
public class LatLngSerializable implements Serializable {

	public double latitude;
	public double longitude;

	public LatLngSerializable(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLngSerializable(LatLng latLng) {
		this(latLng.latitude, latLng.longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
